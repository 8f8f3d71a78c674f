// Stand-in for the Flutter engine's activity (see io/flutter/plugin/common/Flutter.kt): an Activity and
// LifecycleOwner that creates its engine, lets the subclass configure it and cleans it up.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    var flutterEngine: FlutterEngine? = null
        private set

    override fun getLifecycle(): Lifecycle = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        // The content view is an empty FrameLayout, where the Flutter activity shows a FlutterView
        // that renders the Dart UI.
        engine.host = FrameLayout(this).also { setContentView(it) }
        flutterEngine = engine
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        configureFlutterEngine(engine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        flutterEngine?.let {
            cleanUpFlutterEngine(it)
            it.destroy()
        }
        flutterEngine = null
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
