// Stand-in for the Flutter engine (not served here): an in-process engine with the messenger,
// the channels and the platform-view registry that this app uses, and a Dart-side handle
// (DartSide) through which a start command or a test plays the part of the absent Dart code.
// Messages travel as objects, not encoded bytes.
package io.flutter.plugin.common

import android.os.Handler
import android.os.Looper

/** A handler of one channel: the message and a reply callback. */
typealias ChannelHandler = (message: Any?, reply: (Any?) -> Unit) -> Unit

/** The engine's messenger, with one side for the app and one for Dart. */
interface BinaryMessenger {
    fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?)
    fun setMessageHandler(channel: String, handler: ChannelHandler?)
}

class DartMessenger : BinaryMessenger {
    private val main = Handler(Looper.getMainLooper())
    private val appHandlers = HashMap<String, ChannelHandler>()
    private val dartHandlers = HashMap<String, ChannelHandler>()

    /** Messages to a channel that Dart does not handle yet wait for it, as Dart's channel buffers do. */
    private val buffered = HashMap<String, MutableList<Pair<Any?, ((Any?) -> Unit)?>>>()

    /** App to Dart; delivered on the main thread, as the engine does. */
    override fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?) {
        val deliver: () -> Unit = {
            val handler = dartHandlers[channel]
            if (handler != null) handler(message) { reply?.invoke(it) } else buffered.getOrPut(channel) { ArrayList() } += message to reply
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver() else main.post(deliver)
    }

    internal fun setDartHandler(channel: String, handler: ChannelHandler?) {
        if (handler == null) {
            dartHandlers.remove(channel)
            return
        }
        dartHandlers[channel] = handler
        buffered.remove(channel)?.forEach { (message, reply) -> handler(message) { reply?.invoke(it) } }
    }

    override fun setMessageHandler(channel: String, handler: ChannelHandler?) {
        if (handler == null) appHandlers.remove(channel) else appHandlers[channel] = handler
    }

    /** Dart to app: an unhandled channel answers null, as the engine does. */
    internal fun sendFromDart(channel: String, message: Any?, reply: (Any?) -> Unit) {
        val handler = appHandlers[channel]
        if (handler != null) handler(message, reply) else reply(null)
    }
}

/** Messages are Strings already; the codec only names the channel's type. */
class StringCodec private constructor() {
    companion object {
        @JvmField val INSTANCE = StringCodec()
    }
}

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
    }
}

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    @Suppress("UNUSED_PARAMETER") codec: StringCodec
) {
    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T)
    }

    @Suppress("UNCHECKED_CAST")
    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply -> h.onMessage(message as T?, Reply<T> { reply(it) }) }
        })
    }

    fun send(message: T) = messenger.send(name, message, null)

    @Suppress("UNCHECKED_CAST")
    fun send(message: T, callback: Reply<T>) = messenger.send(name, message) { callback.reply(it as T) }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?
}

/** What a method call answered, as Dart sees it. */
sealed class MethodReply {
    data class Success(val result: Any?) : MethodReply()
    data class Error(val code: String, val message: String?) : MethodReply()
    object NotImplemented : MethodReply()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply ->
                val result = object : Result {
                    override fun success(result: Any?) = reply(MethodReply.Success(result))
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply(MethodReply.Error(errorCode, errorMessage))
                    override fun notImplemented() = reply(MethodReply.NotImplemented)
                }
                // As the engine does, a handler's exception is answered as an error.
                try {
                    h.onMethodCall(message as MethodCall, result)
                } catch (e: RuntimeException) {
                    result.error("error", e.message, null)
                }
            }
        })
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply ->
                val call = message as MethodCall
                when (call.method) {
                    "listen" -> h.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, event, null)
                    })
                    "cancel" -> h.onCancel(call.arguments)
                }
                reply(null)
            }
        })
    }
}
