/*
 * Exercises the call stack beneath the Flutter app on Robolectric. It covers VideoRoom's session
 * switching, delayed video stop and resolution change, and the participant grid in
 * DynamicGridConstraintLayout. It also covers Camera2Controller's open, lens switch and release,
 * CameraUtils' size choice, and the threads that own the camera handler. Host joins remote users
 * to a session, runs the main looper for a set time and gives access to the bound service.
 * SessionServer's sessions and streams record what each session published.
 */
package app.room

import android.hardware.camera2.CameraCharacteristics
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.os.Message as OsMessage
import android.util.Size
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.Camera2Controller
import app.camera.CameraControl
import app.di.VideoCallFeature
import app.camera.CameraFacing
import app.camera.CameraListener
import app.camera.CameraResult
import app.camera.CameraThread
import app.camera.CameraUtils
import app.camera.ImageFrameListener
import app.thread.LooperThread
import com.fenriro.fes.room.sdk.widget.DynamicGridConstraintLayout
import com.opentok.android.Publisher
import com.opentok.android.SessionServer
import fenriro.flutter.video_conference.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import start.Host
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/** The rules that a call from the Flutter app rests on (J1, J2, J10). */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)

    @After
    fun tearDown() = stopKoin()

    /**
     * Keeps every connected event and participant list, so a test reads the latest list with
     * last().
     */
    private class Recorder : EffectController.Listener {
        val connected = ArrayList<String>()
        val participants = ArrayList<List<String>>()
        override fun onSessionConnected(event: String) { connected += event }
        override fun onParticipants(list: List<Participant>) { participants += list.map { it.uid } }
        override fun onMessageReceived(data: Message, isLocal: Boolean) = Unit
        override fun onError(result: Result) = Unit
    }

    private fun params(session: String) = CallParams("ann", "key", session, "token")

    /**
     * single fails unless ann published exactly one stream in the session, so each use also checks
     * that count.
     */
    private fun capturer(session: String) =
        SessionServer.streams[session].orEmpty().single { it.name == "ann" }.publisher.capturer as FenriroCapturer

    @Test
    fun videoRoomFollowsOnlyItsCurrentSessionAndTearsDownInOrder() {
        val recorder = Recorder()
        val room = VideoRoom(app, recorder)
        room.connectSession(params("s1"), Quality.MEDIUM, CameraFacing.FRONT)
        // The switch to s2 happens before s1 has connected, so only s2 may count.
        room.connectSession(params("s2"), Quality.MEDIUM, CameraFacing.FRONT)
        host.join("s2", "bob")
        host.idle()
        // s1 still connects in the stand-in's queue, but the room ignores it: nothing published there.
        assertEquals(listOf("s2"), recorder.connected)
        assertTrue(SessionServer.streams["s1"].orEmpty().isEmpty())
        // Remote participants come first and the local user last.
        assertEquals(listOf("bob", "ann"), recorder.participants.last())

        // Disconnecting reports an empty participant list and removes ann's stream but keeps
        // bob's. It leaves s2 with one session and clears sessionId.
        room.disconnectSession()
        host.idle()
        assertEquals(emptyList<String>(), recorder.participants.last())
        assertEquals(listOf("bob"), SessionServer.streams["s2"]!!.map { it.name })
        assertEquals(1, SessionServer.sessions["s2"]!!.size)
        assertNull(room.sessionId)
    }

    @Test
    fun enablingVideoAgainCancelsTheDelayedStop() {
        val room = VideoRoom(app, Recorder())
        room.connectSession(params("s1"), Quality.LOW, CameraFacing.FRONT)
        host.idle()
        room.enableVideo(false)
        // Turning video off schedules the capture stop. Turning video on again after 50 ms cancels
        // it, so capture is still running 200 ms later.
        host.idle(Duration.ofMillis(50))
        room.enableVideo(true)
        host.idle(Duration.ofMillis(200))
        assertTrue(capturer("s1").isCaptureStarted)
        room.enableVideo(false)
        // The stop delay is 100 ms: at 99 ms capture still runs, and one more millisecond stops
        // it.
        host.idle(Duration.ofMillis(99))
        assertTrue(capturer("s1").isCaptureStarted)
        host.idle(Duration.ofMillis(1))
        assertFalse(capturer("s1").isCaptureStarted)
        room.disconnectSession()
    }

    @Test
    fun qualitiesMapToResolutionsAndSizes() {
        val room = VideoRoom(app, Recorder())
        val capturer = FenriroCapturer(app, Publisher.CameraCaptureResolution.LOW, "", CameraFacing.FRONT) { }
        val sizes = Quality.values().map { capturer.sizeFor(room.toCameraResolution(it)) }
        // LOW, MEDIUM and HIGH map by name to the matching camera resolution, and through sizeFor
        // to 352x288, 640x480 and 1280x720.
        assertEquals(listOf(Size(352, 288), Size(640, 480), Size(1280, 720)), sizes)
        assertEquals(listOf("LOW", "MEDIUM", "HIGH"), Quality.values().map { room.toCameraResolution(it).name })
    }

    @Test
    fun theGridReordersFourParticipantsAndConstrainsOddAndEvenCounts() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor.dart
        dart.createPlatformView("android_platform_view_type", 0)
        // Three remote users join s1 before ann starts, making a room of four.
        listOf("bob", "cid", "dan").forEach { host.join("s1", it) }
        dart.invokeMethod("video_conference_channel", "start_fenriro_video_conference_room",
            mapOf("apiKey" to "k", "sessionId" to "s1", "token" to "t", "username" to "ann")) { }
        host.idle()
        val participants = host.service!!.get().participants.value!!
        assertEquals(listOf("bob", "cid", "dan", "ann"), participants.map { it.uid })
        val grid = VideoCallFeature.currentView()!!.findViewById<DynamicGridConstraintLayout>(fenriro.flutter.video_conference.R.id.container)
        // A,B,C,D is reversed to D,C,B,A and its last two swapped: D,C,A,B.
        val byView = participants.associate { it.view to it.uid }
        assertEquals(listOf("ann", "dan", "bob", "cid"), (0 until grid.childCount).map { byView[grid.getChildAt(it)] })
        controller.pause().stop().destroy()
        host.idle()

        val layout = DynamicGridConstraintLayout(app, null).apply { id = View.generateViewId() }
        fun params(i: Int) = layout.getChildAt(i).layoutParams as ConstraintLayout.LayoutParams
        // Constraints are read straight after addView, with no layout pass.
        repeat(3) { layout.addView(View(app).apply { id = View.generateViewId() }) }
        // Odd: the last child sits alone on the bottom row, across the whole width.
        assertEquals(listOf(layout.id, layout.id, layout.id), params(2).let { listOf(it.leftToLeft, it.rightToRight, it.bottomToBottom) })
        layout.addView(View(app).apply { id = View.generateViewId() })
        // Even: both children of the last row are pinned to the bottom.
        assertEquals(listOf(layout.id, layout.id), listOf(params(2).bottomToBottom, params(3).bottomToBottom))
        // In the even case the fourth child is not pinned to the parent's left edge.
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params(3).leftToLeft)
    }

    @Test
    fun oddGridsShowEveryParticipantInRowsOfTwo() {
        val layout = DynamicGridConstraintLayout(app, null).apply { id = View.generateViewId() }
        fun bounds(count: Int): List<List<Int>> {
            // Adds children up to count, measures at exactly 320x480, lays out, and reads each
            // child's box.
            while (layout.childCount < count) layout.addView(View(app).apply { id = View.generateViewId() })
            layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
            layout.layout(0, 0, 320, 480)
            return (0 until count).map { layout.getChildAt(it).run { listOf(left, top, right, bottom) } }
        }
        // Three children give two rows of 240: two halves of 160, then the third across all 320.
        assertEquals(listOf(listOf(0, 0, 160, 240), listOf(160, 0, 320, 240), listOf(0, 240, 320, 480)), bounds(3))
        // Five children give three rows of 160: two pairs of halves, then the fifth across the
        // full width.
        assertEquals(listOf(listOf(0, 0, 160, 160), listOf(160, 0, 320, 160), listOf(0, 160, 160, 320), listOf(160, 160, 320, 320),
            listOf(0, 320, 320, 480)), bounds(5))
    }

    @Test
    fun aResolutionChangeKeepsMuteCameraOffAndTheEffect() {
        val room = VideoRoom(app, Recorder())
        room.connectSession(params("s1"), Quality.MEDIUM, CameraFacing.FRONT)
        host.idle()
        // Mute, camera off and the effect are all set before the resolution change, so the rebuilt
        // publisher and capturer must carry them over.
        room.enableAudio(false)
        room.enableVideo(false)
        room.setEffect("glasses")
        // Kept to check later that the replaced capturer's camera thread ends.
        val oldCameraThread = capturer("s1").cameraHandler.owner
        room.setResolution(Quality.HIGH)
        host.idle(Duration.ofMillis(200))
        // The old capturer is destroyed, so its camera thread ends.
        oldCameraThread.join(5000)
        assertFalse(oldCameraThread.isAlive)
        val publisher = SessionServer.streams["s1"]!!.single().publisher
        val capturer = capturer("s1")
        // 1280 is HIGH's width. Capture stays stopped because video was off, and "glasses" waits
        // as pendingEffect.
        assertEquals(listOf(false, false, 1280, false, "glasses"),
            listOf(publisher.publishAudio, publisher.publishVideo, capturer.captureSize.width, capturer.isCaptureStarted, capturer.pendingEffect))
        room.disconnectSession()
    }

    private class CameraEvents : CameraListener {
        /**
         * Records every ready report and error, so a test can count them.
         */
        val ready = ArrayList<Boolean>()
        val errors = ArrayList<CameraResult>()
        override fun onError(error: CameraResult) { errors += error }
        override fun onCameraReady(isReady: Boolean) { ready += isReady }
    }

    @Test
    fun camera2ControllerOpensOnceReleasesAndSwitchesLens() {
        val events = CameraEvents()
        val frames = ImageFrameListener { _, _, _: Image -> }
        val camera = Camera2Controller(app, frames, events, Size(640, 480), CameraFacing.FRONT)
        camera.resume()
        // A second resume while the first open is pending must not open again: ready is reported
        // once.
        camera.resume()
        host.idle()
        assertEquals(listOf(true), events.ready)
        // In this setup the front lens is camera "1" with orientation 270, and the back lens is
        // "0" with 90.
        assertEquals("1", camera.cameraDevice.id)
        assertEquals(Size(640, 480), camera.previewSize)
        assertEquals(270, camera.sensorOrientation)

        val front = camera.cameraDevice
        camera.setFacing(CameraFacing.BACK)
        host.idle()
        assertEquals("0", camera.cameraDevice.id)
        assertEquals(90, camera.sensorOrientation)
        // A late callback of the released device changes nothing.
        camera.stateCallback.onDisconnected(front)
        assertEquals("0", camera.cameraDevice.id)

        // A listener that throws still gets every frame: each image is closed, so the reader's five
        // buffers are never used up.
        var received = 0
        val failing = Camera2Controller(app, ImageFrameListener { _, _, _: Image -> received++; error("frame") }, events, Size(640, 480), CameraFacing.FRONT)
        failing.resume()
        host.idle()
        // Each feed is followed by idle, so every frame is delivered before the next.
        repeat(8) { start.HostImageReader.feedFrames(); host.idle() }
        assertEquals(8, received)
        failing.pause()

        camera.pause()
        // pause releases the device and the reader, clears opening, and reports no error.
        assertNull(camera.cameraDevice)
        assertNull(camera.imageReader)
        assertFalse(camera.opening)
        assertTrue(events.errors.isEmpty())

        // Released while it opens, the camera stays closed.
        camera.resume()
        camera.pause()
        host.idle()
        assertNull(camera.cameraDevice)
        assertNull(camera.imageReader)
    }

    @Test
    fun cameraUtilsPickTheLargestSizeOfTheSameRatio() {
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        listOf(Size(1920, 1080), Size(960, 540), Size(800, 600), Size(640, 480)).forEach { sizes.addOutputSize(it) }
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        org.robolectric.Shadows.shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        // Only sizes of the requested ratio count, up to the request. 1280x720 is 16:9, so 960x540
        // is chosen and 1920x1080, which is larger than the request, is not.
        assertEquals(Size(960, 540), CameraUtils.chooseOptimalSize(characteristics, Size(1280, 720)))
        // 1024x768 is 4:3: 800x600 is the largest such size not above it.
        assertEquals(Size(800, 600), CameraUtils.chooseOptimalSize(characteristics, Size(1024, 768)))
        // 352x288 matches no size's ratio, so the default size is returned.
        assertEquals(CameraUtils.DEFAULT_SIZE, CameraUtils.chooseOptimalSize(characteristics, Size(352, 288)))
        // gcd(1280, 720) is 80, which reduces 1280x720 to 16:9.
        assertEquals(80, CameraUtils.gcd(1280, 720))
        assertEquals(android.util.Pair(16, 9), CameraUtils.aspectRatio(1920, 1080))
    }

    @Test
    fun cameraHandlerKeepsTheLatestCommandAndQuits() {
        val log = CopyOnWriteArrayList<String>()
        val thread = object : CameraThread(app, ImageFrameListener { _, _, _ -> }, CameraEvents(), Size(1, 1), CameraFacing.FRONT) {
            override fun onPrepared() {
                // The installed CameraControl only logs, so the order of commands can be read
                // back.
                cameraController = object : CameraControl {
                    override fun setFacing(facing: CameraFacing) { log += "facing $facing" }
                    override fun pause() { log += "pause" }
                    override fun resume() { log += "resume" }
                }
            }
        }
        val handler = thread.startAndGetHandler()
        val gate = CountDownLatch(1)
        // Blocks the camera thread so the three commands queue up behind it.
        handler.post { gate.await() }
        // The queued pause is superseded by the later resume, so only resume runs, followed by the
        // lens change.
        handler.pause()
        handler.resume()
        handler.setFacing(CameraFacing.BACK)
        gate.countDown()
        val end = System.currentTimeMillis() + 5000
        // Waits up to five seconds for both queued commands before releasing.
        while (log.size < 2 && System.currentTimeMillis() < end) Thread.sleep(1)
        // release adds the final pause and ends the thread's loop.
        handler.release()
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertEquals(listOf("resume", "facing BACK", "pause"), log)
        // A message code the handler does not know throws.
        assertThrows(RuntimeException::class.java) { handler.handleMessage(OsMessage.obtain(handler, 9)) }
    }

    @Test
    fun looperThreadHandsOverItsHandlerOnceReady() {
        var preparedOn: Thread? = null
        var exited = false
        val thread = object : LooperThread<Handler>("worker") {
            override fun createHandler() = Handler(Looper.myLooper()!!)
            override fun onPrepared() { preparedOn = Thread.currentThread() }
            override fun onExit() { exited = true }
        }
        // Blocks until the loop is ready; onPrepared has then run on the new thread.
        val handler = thread.startAndGetHandler()
        assertNotNull(handler)
        assertSame(thread, preparedOn)
        assertTrue(thread.ready)
        // A second call returns the same handler without starting again.
        assertSame(handler, thread.startAndGetHandler())
        // Quit from another thread (here the main one) ends this thread's loop.
        thread.quit()
        thread.join(5000)
        assertTrue(exited)
        // After the loop ends, onExit has run and ready is false again.
        assertFalse(thread.ready)

        // Every thread waiting for the start is released.
        val late = object : LooperThread<Handler>("late") {
            override fun createHandler() = Handler(Looper.myLooper()!!)
        }
        val waiters = List(2) { Thread { late.waitUntilReady() }.apply { start() } }
        // Spins until both waiters are parked, so start cannot come before they wait.
        while (waiters.any { it.state != Thread.State.WAITING }) Thread.sleep(1)
        late.start()
        waiters.forEach { it.join(5000) }
        assertTrue(waiters.none { it.isAlive })
        late.quit()
    }
}
