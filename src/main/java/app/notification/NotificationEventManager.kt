/*
 * Connects a Flutter BasicMessageChannel of strings named notification_channel. Incoming
 * "PARTICIPANT_NAMES <json>" messages become a UserState published on participantState, while
 * END_CALL and OPEN_ROOM are sent to the Dart side. initialize must run first. Before it, and
 * after dispose, the channel is null, so sends do nothing and sendEndCallEvent returns false.
 */
package app.notification

import app.coroutines.scope.Logger
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StringCodec
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class NotificationEventManager {
    private var channel: BasicMessageChannel<String>? = null

    private val messageListener = BasicMessageChannel.MessageHandler<String> { message, _ ->
        if (message.isNullOrEmpty()) return@MessageHandler
        onMessageReceived(message)
    }

    /**
     * The state starts as NoUsers. A StateFlow skips a value equal to the current one, so a
     * repeated state does not notify collectors again.
     */
    private val _participantState = MutableStateFlow<UserState>(UserState.NoUsers)
    val participantState: StateFlow<UserState>
        get() = _participantState


    fun initialize(messenger: BinaryMessenger) {
        Logger.d("create")
        channel = BasicMessageChannel(
            messenger,
            "notification_channel",
            StringCodec.INSTANCE
        )
        channel?.setMessageHandler(messageListener)
    }

    /**
     * The JSON "type" field decides the result: 1 gives SingleUser with "name" and no avatar, and
     * 2 gives EmptyUsers. Any other type, bad JSON or a missing field gives NoUsers.
     */
    private fun parseParticipants(string: String): UserState {

        return try {
            val jsonObject = JSONObject(string)
            when (jsonObject.getInt("type")) {
                1 -> {
                    val name = jsonObject.getString("name")
                    UserState.SingleUser(name, null)
                }

                2 -> UserState.EmptyUsers


                else -> UserState.NoUsers
            }
        } catch (err: Throwable) {
            UserState.NoUsers
        }
    }

    fun dispose() {
        Logger.d("dispose")
        channel?.setMessageHandler(null)
        channel = null
    }

    fun onMessageReceived(message: String) {
        Logger.d("onMessageReceived $message")
        // The key is the text before the first space, and a message with no space gives "". For
        // example, "PARTICIPANT_NAMES {"type":2}" has the payload {"type":2}, which becomes
        // EmptyUsers.
        val key = message.substringBefore(' ', "")
        when (key) {
            "PARTICIPANT_NAMES" -> {
                val action = message.substringAfter(' ', "")
                val participantState = parseParticipants(action)
                _participantState.value = participantState
            }
        }
    }

    /**
     * Resumes the suspended coroutine with the reply from Dart.
     */
    private class TimeoutResultCallback<T>(private val continuation: Continuation<T>) : BasicMessageChannel.Reply<T> {
        override fun reply(message: T) {
            continuation.resume(message)
        }
    }

    suspend fun sendEndCallEvent(): Boolean {
        Logger.d("sendEndCallEvent")
        val channel = this.channel
        // The call waits up to 5 seconds for a reply, and a timeout gives null. The result is true
        // only for an exact "SUCCESS"; a missing channel, a timeout or any other reply gives
        // false.
        val result = withTimeoutOrNull(5_000L) {
            suspendCancellableCoroutine<String?> { continuation ->
                if (channel == null) {
                    continuation.resume(null)
                } else {
                    channel.send("END_CALL", TimeoutResultCallback(continuation))
                }
            }
        }

        return result == "SUCCESS"
    }

    fun sendOpenRoom() {
        Logger.d("sendOpenRoom")
        // This is sent without waiting for a reply.
        channel?.send("OPEN_ROOM")
    }
}
