/*
 * Runs a call the way the Flutter side does. The test sends method calls to MainActivity's engine
 * on video_conference_channel, and the platform view of type android_platform_view_type holds the
 * call screen. A second participant joins and leaves through Host. The test follows participant
 * events on event_channel, frames reaching the own publisher, a detach and reattach of the view, a
 * lens switch, pause and resume, and closing, after which no session, stream, service or new
 * camera thread may remain. The second test sends a start without its token and expects an error
 * and nothing started.
 */
package fenriro.flutter.video_conference

import android.os.Looper
import app.di.VideoCallFeature
import com.opentok.android.SessionServer
import io.flutter.plugin.common.MethodReply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import start.HostImageReader

/** J1, J2, J10: a call started and closed from the Flutter side. */
@RunWith(RobolectricTestRunner::class)
class CallJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)
    /**
     * A new activity is built for every test; tearDown takes it through pause, stop and destroy.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart = controller.get().flutterEngine!!.dartExecutor.dart
    private val eventMessages = ArrayList<Any?>()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        host.idle()
        stopKoin()
    }

    private fun call(method: String, args: Map<String, Any?>? = null): MethodReply {
        var reply: MethodReply? = null
        // The reply arrives through the callback; the idle lets the handler run, and a handler
        // that never replies fails with "no reply".
        dart.invokeMethod("video_conference_channel", method, args) { reply = it }
        host.idle()
        return reply ?: error("no reply to $method")
    }

    private val start = mapOf("apiKey" to "key", "sessionId" to "s1", "token" to "t", "username" to "ann")

    /**
     * Only the stream named "ann" is this device's own publisher; bob's stream is in the same
     * session.
     */
    private fun ownPublisher() = SessionServer.streams["s1"].orEmpty().single { it.name == "ann" }.publisher

    private fun cameraThreads() = Thread.getAllStackTraces().keys.filter { it.name == "CameraThread" && it.isAlive }.toSet()

    /** Camera threads of other tests' calls may still run in this JVM. */
    private val earlierCameraThreads = cameraThreads()

    /**
     * Threads counted before this test started are left out, so only this test's camera thread
     * counts.
     */
    private fun cameraThreadAlive() = (cameraThreads() - earlierCameraThreads).isNotEmpty()

    @Test
    fun startsShowsStreamsAndClosesACall() {
        // Collects every event sent on event_channel; returning null sends an empty reply.
        dart.setMessageHandler("event_channel") { eventMessages += it; null }
        dart.createPlatformView("android_platform_view_type", 0)
        // bob joins before the call starts, so the grid must already show him when ann joins.
        host.join("s1", "bob")
        assertEquals(MethodReply.Success(null), call("start_fenriro_video_conference_room", start))
        host.await("the camera") { HostImageReader.open.isNotEmpty() }

        // Both participants are in the grid and their uids went to UserManager.
        val grid = VideoCallFeature.currentView()!!.findViewById<android.view.ViewGroup>(R.id.container)
        // One tile for ann and one for bob.
        assertEquals(2, grid.childCount)
        host.leave("bob")
        // The event is the type followed by a JSON object with the name.
        host.await("bob to leave") { eventMessages.contains("participant_left {\"name\":\"bob\"}") }
        assertEquals(1, grid.childCount)

        // Frames go through the effect SDK to the publisher, at MEDIUM's 640x480, front and mirrored.
        HostImageReader.feedFrames()
        host.await("a frame") { ownPublisher().frames.isNotEmpty() }
        // MEDIUM's 640 × 480 from the front lens, rotated 270 and mirrored.
        assertEquals(listOf(640, 480, 270, true), ownPublisher().frames.last().let { listOf(it.width, it.height, it.rotation, it.mirror) })

        // A view shown again after a detach binds again; switching the camera reopens the back lens.
        val view = VideoCallFeature.currentView()!!
        (view.parent as android.view.ViewGroup).let { it.removeView(view); it.addView(view) }
        host.idle()
        view.updateCallQuality()
        host.idle()
        // Frames are fed whenever a reader is open, until the latest frame is no longer mirrored,
        // which shows the back lens.
        host.await("the back camera") { HostImageReader.open.isNotEmpty().also { if (it) HostImageReader.feedFrames() } && !ownPublisher().frames.last().mirror }
        // The back lens gives rotation 90 where the front gave 270.
        assertEquals(90, ownPublisher().frames.last().rotation)

        // Pausing the activity stops capture; resuming restarts it.
        controller.pause()
        host.idle()
        host.await("capture to stop") { HostImageReader.open.isEmpty() }
        controller.resume()
        host.idle()
        host.await("capture to restart") { HostImageReader.open.isNotEmpty() }

        // The service is taken before closing, so its shadow can later report that it stopped
        // itself.
        val service = host.service!!.get()
        assertEquals(MethodReply.Success(null), call("close_fenriro_video_conference_room"))
        // Closing must end this call's camera thread.
        host.await("the camera thread to quit") { !cameraThreadAlive() }
        assertTrue(SessionServer.sessions["s1"].orEmpty().isEmpty())
        assertTrue(SessionServer.streams["s1"].orEmpty().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aStartWithoutAllItsArgumentsStartsNothing() {
        dart.createPlatformView("android_platform_view_type", 0)
        val reply = call("start_fenriro_video_conference_room", start - "token")
        // Without a token the start call is answered with an error.
        assertTrue(reply is MethodReply.Error)
        // A further simulated second lets any delayed start run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(SessionServer.sessions["s1"].orEmpty().isEmpty())
        assertFalse(cameraThreadAlive())
    }
}
