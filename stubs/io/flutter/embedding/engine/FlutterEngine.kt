// Stand-in for the Flutter engine (see io/flutter/plugin/common/Flutter.kt): the engine and its Dart executor,
// whose DartSide plays the absent Dart code.
package io.flutter.embedding.engine

import android.content.Context
import android.view.ViewGroup
import io.flutter.plugin.common.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodReply
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(internal val context: Context) {
    val dartExecutor = DartExecutor(this)
    val platformViewsController = PlatformViewsController()

    /** The container that shows platform views, as the Flutter view would. */
    internal var host: ViewGroup? = null

    fun destroy() {
        platformViewsController.views.values.forEach { it.dispose() }
        platformViewsController.views.clear()
        host?.removeAllViews()
    }
}

class DartExecutor(engine: FlutterEngine) {
    val binaryMessenger = DartMessenger()
    val dart = DartSide(engine, binaryMessenger)
}

/** What the Dart code does through the engine: calls, messages, listening and platform views. */
class DartSide internal constructor(private val engine: FlutterEngine, private val messenger: DartMessenger) {
    fun invokeMethod(channel: String, method: String, arguments: Map<String, Any?>?, callback: (MethodReply) -> Unit) =
        messenger.sendFromDart(channel, MethodCall(method, arguments)) { callback(it as MethodReply) }

    fun send(channel: String, message: Any?, reply: (Any?) -> Unit = {}) = messenger.sendFromDart(channel, message, reply)

    /** Listens to an event channel; events arrive at onEvent. */
    fun listen(channel: String, onEvent: (Any?) -> Unit) {
        messenger.setDartHandler(channel) { event, reply -> onEvent(event); reply(null) }
        messenger.sendFromDart(channel, MethodCall("listen", null)) {}
    }

    /** Handles messages that the app sends on a channel; the answer is the reply. */
    fun setMessageHandler(channel: String, handler: ((Any?) -> Any?)?) {
        messenger.setDartHandler(channel, handler?.let { h -> { message, reply -> reply(h(message)) } })
    }

    fun createPlatformView(viewType: String, id: Int, args: Any? = null): PlatformView {
        val factory = engine.platformViewsController.registry.factories[viewType]
            ?: throw IllegalArgumentException("No view factory for $viewType")
        val view = factory.create(engine.context, id, args)
        engine.platformViewsController.views[id] = view
        view.getView()?.let { engine.host?.addView(it, ViewGroup.LayoutParams(-1, -1)) }
        return view
    }
}
