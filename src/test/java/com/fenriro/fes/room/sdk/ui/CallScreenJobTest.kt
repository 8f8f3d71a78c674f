/*
 * Drives VideoCallActivity through a whole call under Robolectric and checks what each control
 * does to the published stream. Each test grants permissions on the application's shadow and
 * builds the activity. It then uses Host to advance simulated time and to wait until a condition
 * holds, so that assertions only run once the asynchronous call, camera and effect work has
 * landed. The first test works through the controls in order: bottom sheet, resolution, audio and
 * video, lens switch, toasts, effects carousel, lifecycle and back. The second test denies audio
 * and checks that no session is joined.
 */
package com.fenriro.fes.room.sdk.ui

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.camera.CameraFacing
import app.room.FenriroCapturer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.opentok.android.SessionServer
import fenriro.flutter.video_conference.R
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
import org.robolectric.shadows.ShadowToast
import start.Host
import start.HostImageReader
import java.time.Duration

/** J9: the call SDK's own screen. */
@RunWith(RobolectricTestRunner::class)
class CallScreenJobTest {
    /**
     * The application's shadow is where permissions are granted before each activity is built, so
     * grants must come first.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)

    /**
     * Stops the Koin context the activity started, so the next test's activity can start one again
     * without finding it already running.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Reads the one stream in the session; !! fails if the session has no entry yet and single()
     * fails if it holds none or several.
     */
    private fun publisher() = SessionServer.streams["YOUR_SESSION_ID"]!!.single().publisher

    @Test
    fun theScreenRunsACallWithItsControls() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // setup() takes the activity through create, start, resume and visible, which starts the
        // permission check and the call.
        val controller = Robolectric.buildActivity(VideoCallActivity::class.java).setup()
        val activity = controller.get()
        host.idle(Duration.ofSeconds(1))
        // The call has started only once the session holds a published stream, so nothing below
        // may click before this.
        host.await("the call") { SessionServer.streams["YOUR_SESSION_ID"].orEmpty().isNotEmpty() }
        // Every click is followed by a simulated second, so delayed handlers run before the
        // assertion and two clicks on the same button, as on btnCamera below, are a full second
        // apart.
        fun click(id: Int) = activity.findViewById<View>(id).performClick().also { host.idle(Duration.ofSeconds(1)) }

        // The camera button toggles the bottom sheet.
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.cameraBottomSheet))
        click(R.id.btnCamera)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        click(R.id.btnCamera)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)

        // Resolution, audio and video act on the published call.
        click(R.id.highResButton)
        // publisher() is read afresh on each poll, and the wait ends only when the capturer
        // reports HIGH's 1280 px capture width.
        host.await("a HIGH publisher") { (publisher().capturer as FenriroCapturer).captureSize.width == 1280 }
        click(R.id.audioSwitch)
        // One click on audioSwitch turns audio publishing off.
        assertFalse(publisher().publishAudio)
        click(R.id.noiseCheckBox)
        // In this screen the noiseCheckBox toggles video publishing; the second click toggles it
        // again, and that result is not asserted.
        assertFalse(publisher().publishVideo)
        click(R.id.noiseCheckBox)

        // Switch camera flips the lens; the toasts name their screens.
        host.await("the camera") { HostImageReader.open.isNotEmpty() }
        // The capturer is kept here, so that the lens and the carousel's pending effect are read
        // from this same object later.
        val capturer = publisher().capturer as FenriroCapturer
        // toList copies the readers open now, so later changes to HostImageReader.open don't alter
        // the comparison.
        val front = HostImageReader.open.toList()
        click(R.id.btnSwitchCamera)
        assertEquals(CameraFacing.BACK, capturer.cameraFacing)
        // Only readers that were not open before show that capture was reopened on the back lens
        // instead of keeping the front readers.
        host.await("the back camera") { HostImageReader.open.isNotEmpty() && HostImageReader.open.none { it in front } }
        click(R.id.btnChat)
        assertEquals("Open Chat screen", ShadowToast.getTextOfLatestToast())
        click(R.id.btnAddUser)
        assertEquals("Open Add User screen", ShadowToast.getTextOfLatestToast())
        click(R.id.btnAddFrame)
        assertEquals("Add Frame", ShadowToast.getTextOfLatestToast())

        // The effects carousel: "no effect" and the app's effects; the centred one is set on the call.
        click(R.id.btnEffects)
        val carousel = activity.findViewById<View>(R.id.effectsCarouselView)
        assertEquals(View.VISIBLE, carousel.visibility)
        val list = activity.findViewById<RecyclerView>(R.id.effectsCarouselRecycler)
        // Four items: the "no effect" entry plus three effects.
        assertEquals(4, list.adapter!!.itemCount)
        // One step is an item's width plus its spacing; two steps move the centre from item 0 to
        // item 2, whose effect is "glasses".
        list.scrollBy((app.resources.getDimensionPixelSize(R.dimen.carousel_item_width) + app.resources.getDimensionPixelSize(R.dimen.carousel_item_spacing)) * 2, 0)
        // Lets the carousel's scroll handling pass the centred effect on to the capturer.
        host.idle()
        assertEquals("glasses", capturer.pendingEffect)
        click(R.id.effectsCarouselExitButton)
        assertEquals(View.GONE, carousel.visibility)

        // Stopping the screen pauses the call; starting it again resumes it.
        controller.pause().stop()
        // Stopping the activity must close every image reader; resuming must open one again.
        host.await("capture to stop") { HostImageReader.open.isEmpty() }
        controller.start().resume()
        host.await("capture to restart") { HostImageReader.open.isNotEmpty() }

        // Back collapses an expanded sheet first, then ends the call and closes the screen.
        click(R.id.btnCamera)
        // The sheet was expanded by the click above, so this back press only collapses it and
        // leaves the call running.
        activity.onBackPressed()
        host.idle(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        // The service is taken while it is still running, so that after btnBack its shadow can
        // report that it stopped itself.
        val service = host.service!!.get()
        click(R.id.btnBack)
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Ending the call removes the published stream from the session.
        assertTrue(SessionServer.streams["YOUR_SESSION_ID"]!!.isEmpty())
        controller.pause().stop().destroy()
    }

    @Test
    fun deniedPermissionsAreNamedAndStartNoCall() {
        // Only the camera is granted, so the screen must still ask for audio.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(VideoCallActivity::class.java).setup()
        host.idle(Duration.ofSeconds(1))
        val request = shadowOf(controller.get()).lastRequestedPermission
        // Both permissions are requested, including the one already granted.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Answers as the system would: 0 is PERMISSION_GRANTED for the camera and -1
        // PERMISSION_DENIED for audio.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, -1))
        host.idle()
        // Only the denied permission is named in the toast.
        assertEquals("onPermissionsDenied: ${Manifest.permission.RECORD_AUDIO}", ShadowToast.getTextOfLatestToast())
        // No session in SessionServer gained an entry, so the call was never joined.
        assertTrue(SessionServer.sessions.values.all { it.isEmpty() })
        controller.pause().stop().destroy()
    }
}
