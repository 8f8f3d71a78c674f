/*
 * Bridges a Flutter string message channel named "event_channel" and Kotlin coroutines. Incoming
 * "<type> <payload>" messages are parsed on the manager's own scope into Event values. Those
 * events are queued on a buffered channel that is exposed as a flow. The send methods build "type
 * json" strings and push them back across the same channel. Call attach first: before attach and
 * after dispose, every send does nothing because methodChannel is null. dispose removes the
 * handler, closes the event queue and cancels the message coroutines.
 */
package app.flutter.events

import app.coroutines.scope.CoroutineScopes
import app.coroutines.scope.Logger
import app.user.meta.JoinedUserMeta
import app.user.meta.UserMetaJson
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StringCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

class FlutterEventManager : CoroutineScope {
    private var methodChannel: BasicMessageChannel<String>? = null

    /**
     * With a SupervisorJob, one failing message coroutine does not cancel the others.
     */
    private val job = SupervisorJob()
    private val messageListener = BasicMessageChannel.MessageHandler<String> { message, _ ->
        if (!message.isNullOrEmpty())
            onMessageReceived(message)
    }

    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    /**
     * consumeAsFlow allows only one collector; collecting it a second time throws.
     */
    val events: Flow<Event> = eventChannel.consumeAsFlow()


    fun attach(messenger: BinaryMessenger) {
        Logger.d("create")
        val methodChannel = BasicMessageChannel<String>(
            messenger,
            "event_channel",
            StringCodec.INSTANCE
        )
        methodChannel.setMessageHandler(messageListener)
        this.methodChannel = methodChannel
    }

    fun dispose() {
        Logger.d("dispose")
        methodChannel?.setMessageHandler(null)
        this.methodChannel = null

        // Closing the queue ends the flow for its collector, and cancel stops message coroutines
        // that are still pending.
        eventChannel.close()
        this.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = job + CoroutineScopes.scope

    fun onMessageReceived(message: String): Job = launch {
        Logger.d("onMessageReceived $message")

        // message format: "<type> <payload>"
        val messageType = message.substringBefore(' ', "")
        // With no space, both parts fall back to "", so "ping" gives an empty type and is logged
        // as unhandled, while "a b c" splits into "a" and "b c".
        val payload = message.substringAfter(' ', "")

        val event = when (messageType) {
            "user_joined_metadata" -> {
                // A payload the deserializer rejects with null produces no event.
                UserMetaJson.deserializeUserMeta(payload)?.let { Event.UserMetaReceived(it) }
            }
            else -> {
                Logger.d("Can't handle message with type: $messageType")
                null
            }
        }

        Logger.d("onMessageReceived event - $event")

        // Events are sent only while the queue is open; when the buffer is full, send suspends
        // until the collector catches up.
        if (!eventChannel.isClosedForSend) {
            if (event != null)
                eventChannel.send(event)
        }
    }

    fun sendSessionConnected(sessionId: String) {
        // JSONObject escapes the id, so "abc" becomes user_session_connected {"sessionId":"abc"}.
        val jsonData = JSONObject(mapOf("sessionId" to sessionId)).toString()

        val message = "user_session_connected $jsonData"

        Logger.d("sendSessionConnected $sessionId - $message")

        methodChannel?.send(message)
    }

    /**
     * The message is built in CoroutineScopes.scope, and the channel send runs in
     * CoroutineScopes.backgroundScope.
     */
    suspend fun sendUserJoined(meta: JoinedUserMeta) = withContext(CoroutineScopes.scope) {
        val message = "participant_joined ${UserMetaJson.serialize(meta)}"

        Logger.d("sendUserJoined $meta - $message")

        withContext(CoroutineScopes.backgroundScope) {
            methodChannel?.send(message)
        }
    }

    suspend fun sendUserLeft(username: String) = withContext(CoroutineScopes.scope) {
        val jsonData = JSONObject(mapOf("name" to username)).toString()
        val message = "participant_left $jsonData"

        Logger.d("sendUserLeft $username - $message")

        withContext(CoroutineScopes.backgroundScope) {
            methodChannel?.send(message)
        }
    }

    /**
     * UserMetaReceived is the only Event variant.
     */
    sealed class Event {
        data class UserMetaReceived(val meta: JoinedUserMeta) : Event()
    }
}
