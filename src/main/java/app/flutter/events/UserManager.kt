/*
 * Keeps the call's participant list and reports to FlutterEventManager when users leave or join,
 * with each update running as a coroutine in the shared scope. Leaves are found by comparing the
 * new list with the stored one, and joins come from a serialized meta string.
 */
package app.flutter.events

import app.coroutines.scope.CoroutineScopes
import app.coroutines.scope.Logger
import app.user.meta.UserMetaJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UserManager(private val currentUsername: String, private val flutterEventManager: FlutterEventManager) {

    private val scope = CoroutineScope(CoroutineScopes.scope)
    private var participantNames: List<String> = emptyList()

    fun onParticipantsChanged(participantNames: List<String>) = scope.launch {
        Logger.d("onParticipantsChanged ${participantNames.joinToString()}")
        // users from the previous list that are gone now, never reporting the current user
        val leftUsers = this@UserManager.participantNames - participantNames - currentUsername
        for (leftUser in leftUsers) {
            flutterEventManager.sendUserLeft(leftUser)
        }
        // This list is stored only after the leave events are sent, so the next change is compared
        // with it. For example, [a, b, me] followed by [b] reports only a.
        this@UserManager.participantNames = participantNames
    }

    fun onUserMetaReceived(meta: String) = scope.launch {
        Logger.d("onUserJoined $meta")
        val deserializedMeta = UserMetaJson.deserializeUserMeta(meta)
            ?: return@launch
        flutterEventManager.sendUserJoined(deserializedMeta)
    }
}
