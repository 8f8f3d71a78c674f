/*
 * Checks the rules behind the call notification. NotificationEventManager turns PARTICIPANT_NAMES
 * messages into a UserState. END_CALL makes a round trip over notification_channel. The call
 * service handles a repeated or changed session id. NotificationHelper puts fixed resources on its
 * notification. Host supplies the bound service and runs queued work, and SessionServer's maps
 * show which sessions are open.
 */
package app.notification

import app.camera.CameraFacing
import app.notification2.NotificationHelper
import app.permissions.StringIds
import app.permissions.DrawableIds
import app.room.CallParams
import app.room.Quality
import com.fenriro.fes.room.sdk.ui.VideoCallActivity
import com.opentok.android.SessionServer
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host

/** The rules that the call notification rests on. */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun participantNamesParseIntoUserStates() {
        val events = NotificationEventManager()
        // Type 1 with a name gives a single user and type 2 gives EmptyUsers. An unknown type,
        // type 1 without a name, and broken JSON all give NoUsers.
        val states = listOf(
            "PARTICIPANT_NAMES {\"type\":1,\"name\":\"Bob\"}", "PARTICIPANT_NAMES {\"type\":2}", "PARTICIPANT_NAMES {\"type\":7}",
            "PARTICIPANT_NAMES {\"type\":1}", "PARTICIPANT_NAMES {broken"
        ).map { events.onMessageReceived(it); events.participantState.value }
        assertEquals(listOf(UserState.SingleUser("Bob", null), UserState.EmptyUsers, UserState.NoUsers, UserState.NoUsers, UserState.NoUsers), states)
        events.onMessageReceived("PARTICIPANT_NAMES {\"type\":2}")
        // A message of another kind is ignored, so the state set by the line above stays.
        events.onMessageReceived("OTHER {\"type\":1,\"name\":\"Bob\"}")
        assertEquals(UserState.EmptyUsers, events.participantState.value)
    }

    private fun endCall(answer: String?, attached: Boolean = true): Boolean {
        val engine = FlutterEngine(app)
        val events = NotificationEventManager()
        if (attached) events.initialize(engine.dartExecutor.binaryMessenger)
        // Answers END_CALL with the given reply and any other message with null.
        engine.dartExecutor.dart.setMessageHandler("notification_channel") { if (it == "END_CALL") answer else null }
        // Suspends until the reply arrives; without initialize the manager has no messenger, and
        // the result is false.
        return runBlocking { events.sendEndCallEvent() }
    }

    @Test
    fun endCallIsConfirmedOnlyBySuccess() {
        // Only the exact reply SUCCESS counts as confirmation.
        assertTrue(endCall("SUCCESS"))
        assertFalse(endCall("FAILED"))
        assertFalse(endCall("SUCCESS", attached = false))
    }

    @Test
    fun startingTheCurrentSessionAgainChangesNothing() {
        val service = host.service!!.get()
        service.startCall(CallParams("ann", "k", "s1", "t"), Quality.MEDIUM, CameraFacing.FRONT)
        host.idle()
        val first = SessionServer.sessions["s1"]!!.single()
        // The same session id again leaves s1 with its one existing session.
        service.startCall(CallParams("ann", "k", "s1", "t"), Quality.MEDIUM, CameraFacing.FRONT)
        host.idle()
        assertEquals(listOf(first), SessionServer.sessions["s1"])
        // A new id replaces the call: s1's list is emptied and s2 gets exactly one session.
        service.startCall(CallParams("ann", "k", "s2", "t"), Quality.MEDIUM, CameraFacing.FRONT)
        host.idle()
        assertTrue(SessionServer.sessions["s1"]!!.isEmpty())
        assertEquals(1, SessionServer.sessions["s2"]!!.size)
        assertTrue(service.callActiveFlow.value)
        // stopCall clears callActiveFlow at once, with no idle needed.
        service.stopCall()
        assertFalse(service.callActiveFlow.value)
    }

    @Test
    fun theSdksNotificationUsesItsPinnedResources() {
        val notification = NotificationHelper(app).createForegroundNotification()
        assertEquals(DrawableIds.messengerNotification, notification.smallIcon.resId)
        assertEquals(app.getString(StringIds.messengerNotificationTitle), notification.extras.getString("android.title"))
        assertEquals(VideoCallActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // For session s1, the pair's first value is 101.
        assertEquals(101, runBlocking { NotificationHelper(app).createNotificationForId("s1") }.first)
    }
}
