// Stand-in for the Flutter engine's platform-view API (see io/flutter/plugin/common/Flutter.kt).
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View?
    fun onFlutterViewAttached(flutterView: View) {}
    fun onFlutterViewDetached() {}
    fun onInputConnectionLocked() {}
    fun onInputConnectionUnlocked() {}
    fun dispose()
}

abstract class PlatformViewFactory(@Suppress("UNUSED_PARAMETER") createArgsCodec: StandardMessageCodec?) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    internal val factories = HashMap<String, PlatformViewFactory>()

    /**
     * A repeated viewTypeId replaces the factory here yet returns false; Flutter keeps the first
     * factory.
     */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.put(viewTypeId, factory) == null
}

class PlatformViewsController {
    val registry = PlatformViewRegistry()
    internal val views = HashMap<Int, PlatformView>()
}
