/*
 * Checks the foreground call notification that FenriroCallMessengerService shows while a call runs
 * under Robolectric, using Host for the service, the looper and a remote participant. The
 * notification appears only once a second participant is in the session. Its layout follows
 * PARTICIPANT_NAMES messages from Dart, and its Leave button ends the call. tearDown destroys the
 * activity, drains Host's work and stops Koin for the next test.
 */
package fenriro.flutter.video_conference

import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.opentok.android.SessionServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import start.Host

/** J8: the call notification and its Leave action. */
@RunWith(RobolectricTestRunner::class)
class NotificationJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * Built eagerly, since no opening intent is needed, so the activity exists as soon as the test
     * instance does.
     */
    private val dart = controller.get().flutterEngine!!.dartExecutor.dart

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        host.idle()
        stopKoin()
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway frame so that its texts and
     * visibilities can be read.
     */
    private fun shown(notification: Notification): View =
        notification.contentView.apply(app, FrameLayout(app))

    /**
     * A text view that is GONE yields null, so a hidden subtitle compares as null.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).let { if (it.visibility == View.GONE) null else it.text.toString() }

    @Test
    fun aSecondParticipantBringsTheNotificationAndLeaveEndsTheCall() {
        dart.createPlatformView("android_platform_view_type", 0)
        dart.invokeMethod("video_conference_channel", "start_fenriro_video_conference_room",
            mapOf("apiKey" to "key", "sessionId" to "s1", "token" to "t", "username" to "ann")) { }
        host.idle()
        val service = host.service!!.get()
        // The latest wake lock is the one taken when the call started.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        // While ann is alone in the session, there is no foreground notification.
        assertNull(shadowOf(service).lastForegroundNotification)

        host.join("s1", "bob")
        // Host.join runs the looper, so bob's arrival has already produced the notification.
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(Notification.CATEGORY_CALL, notification.category)
        // It opens MainActivity with the session id.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("s1", open.getStringExtra("EXTRA_SESSION_ID"))
        assertEquals(listOf(null, "Leave group call"), shown(notification).let {
            listOf(text(it, R.id.notificationCallSubTitleText), text(it, R.id.notificationCallLeaveButton))
        })

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // Inflates the notification posted under id 101 again on each call, so every check sees
        // the latest update.
        fun posted() = shown(shadowOf(manager).getNotification(101))
        // A type 1 message with a name shows that name, the text "Leave call" and the avatar.
        dart.send("notification_channel", "PARTICIPANT_NAMES {\"type\":1,\"name\":\"Bob\"}")
        host.idle()
        assertEquals(listOf("Bob", "Leave call"), posted().let { listOf(text(it, R.id.notificationCallSubTitleText), text(it, R.id.notificationCallLeaveButton)) })
        assertEquals(View.VISIBLE, posted().findViewById<ImageView>(R.id.notificationCallAvatarImage).visibility)
        // Type 2 switches to the group texts and makes the avatar INVISIBLE rather than GONE, so
        // it keeps its space.
        dart.send("notification_channel", "PARTICIPANT_NAMES {\"type\":2}")
        host.idle()
        assertEquals(listOf("Group call", "Leave group call"), posted().let { listOf(text(it, R.id.notificationCallSubTitleText), text(it, R.id.notificationCallLeaveButton)) })
        assertEquals(View.INVISIBLE, posted().findViewById<ImageView>(R.id.notificationCallAvatarImage).visibility)

        // Leave, while Dart does not answer END_CALL: after the timeout the service stops itself.
        posted().findViewById<View>(R.id.notificationCallLeaveButton).performClick()
        host.idle()
        // Lets 5.2 s of real time pass, so that the timeout for the unanswered END_CALL can run
        // out.
        Thread.sleep(5200)
        host.await("the service to stop") { shadowOf(service).isStoppedBySelf }
        host.idle()
        // Once the service has stopped, the wake lock is released and ann's stream is no longer
        // published.
        assertFalse(wakeLock.isHeld)
        assertTrue(SessionServer.streams["s1"]!!.none { it.name == "ann" })
    }

    @Test
    fun theNotificationGoesWhenTheOthersLeave() {
        dart.createPlatformView("android_platform_view_type", 0)
        // Bob is already in the session when ann starts, so the service goes foreground right
        // away.
        host.join("s1", "bob")
        dart.invokeMethod("video_conference_channel", "start_fenriro_video_conference_room",
            mapOf("apiKey" to "key", "sessionId" to "s1", "token" to "t", "username" to "ann")) { }
        host.idle()
        val service = host.service!!.get()
        assertTrue(service.isForeground)
        host.leave("bob")
        // Bob's departure leaves ann alone, which takes the service out of the foreground.
        assertFalse(service.isForeground)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
