/*
 * Drives MainActivity under Robolectric through its Flutter channels while an OpenTok call runs,
 * with Host supplying the looper, the service and remote participants, and SessionServer exposing
 * the sessions and streams. Each test reaches Dart through the engine's dart executor. The call
 * helper captures invokeMethod replies after Host has run the looper. Tests that inspect the
 * publisher must run startCall first, because it creates the platform view, starts the room and
 * waits until ann's stream is published in session s1. tearDown destroys the activity, lets Host
 * drain pending work and stops Koin so the next test's application can start it again.
 */
package fenriro.flutter.video_conference

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.os.Looper
import app.camera.CameraResult
import app.di.VideoCallFeature
import app.room.FenriroCapturer
import com.opentok.android.OpentokError
import com.opentok.android.Session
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

/** J3, J4, J5, J6, J7, J11: the Flutter app's other channels, in a running call. */
@RunWith(RobolectricTestRunner::class)
class ChannelsJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)
    private var opening: Intent? = null
    /**
     * Lazy so a test can set opening before the first use of the controller or of dart builds the
     * activity; once it is built, later changes to opening have no effect.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java, opening).setup() }
    /**
     * A getter rather than a stored value, since reading it must go through the lazy controller;
     * its first use creates the activity.
     */
    private val dart get() = controller.get().flutterEngine!!.dartExecutor.dart

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        host.idle()
        stopKoin()
    }

    /**
     * The reply arrives through the callback only once Host has run the looper, so the result is
     * null if the app has not answered by then.
     */
    private fun call(channel: String, method: String, args: Map<String, Any?>? = null): MethodReply? {
        var reply: MethodReply? = null
        dart.invokeMethod(channel, method, args) { reply = it }
        host.idle()
        return reply
    }

    private fun startCall() {
        // The room renders into a platform view, so one with id 0 is created before the start
        // call.
        dart.createPlatformView("android_platform_view_type", 0)
        call("video_conference_channel", "start_fenriro_video_conference_room",
            mapOf("apiKey" to "key", "sessionId" to "s1", "token" to "t", "username" to "ann"))
        // Waits up to Host's five seconds for a stream named ann in session s1, so publisher()
        // afterwards finds exactly one.
        host.await("the call") { SessionServer.streams["s1"].orEmpty().any { it.name == "ann" } }
    }

    /**
     * single fails if ann has published no stream or more than one.
     */
    private fun publisher() = SessionServer.streams["s1"]!!.single { it.name == "ann" }.publisher

    private fun preferences(vararg args: Pair<String, Any?>) =
        call("video_conference_channel", "change_video_conference_room_preferences", mapOf(*args))

    @Test
    fun preferencesSwitchPublishedSoundAndCamera() {
        startCall()
        // Only the keys sent change anything: turning sound off leaves video on, giving [false,
        // true].
        assertEquals(MethodReply.Success(null), preferences("isSoundEnabled" to false))
        assertEquals(listOf(false, true), listOf(publisher().publishAudio, publisher().publishVideo))
        preferences("isCameraEnabled" to false)
        assertEquals(listOf(false, false), listOf(publisher().publishAudio, publisher().publishVideo))
        // A message without isCameraEnabled leaves the camera as it was, so video stays off while
        // sound comes back: [true, false].
        preferences("isSoundEnabled" to true, "effectParamName" to "blur")
        assertEquals(listOf(true, false), listOf(publisher().publishAudio, publisher().publishVideo))
    }

    @Test
    fun effectsWaitBehindTheLicence() {
        startCall()
        preferences("assetName" to "glasses", "effectParamName" to "blur", "effectParamValue" to "0.5")
        val capturer = publisher().capturer as FenriroCapturer
        // The effect SDK refused the (absent) key: no manager, so the effect waits and calls drop.
        assertEquals(null, capturer.effectManager)
        // The assetName is what waits; the effect parameters sent with it are not what is checked
        // here.
        assertEquals("glasses", capturer.pendingEffect)
    }

    @Test
    fun roomIdComesFromTheIntentThatOpenedTheActivity() {
        // Set before dart is first read, so the activity is created with room s7.
        opening = MainActivity.createIntent(app, "s7")
        val notifications = ArrayList<Any?>()
        // Collects notification_channel messages; across the three intents below, exactly two
        // OPEN_ROOM messages arrive.
        dart.setMessageHandler("notification_channel") { notifications += it; null }
        assertEquals(MethodReply.Success("s7"), call("video_conference_channel", "get_video_conference_room_id"))
        controller.newIntent(MainActivity.createIntent(app, "s8"))
        host.idle()
        assertEquals(MethodReply.Success("s8"), call("video_conference_channel", "get_video_conference_room_id"))
        // An intent that carries no room id makes the answer an empty string.
        controller.newIntent(MainActivity.baseIntent(app))
        assertEquals(MethodReply.Success(""), call("video_conference_channel", "get_video_conference_room_id"))
        assertEquals(listOf("OPEN_ROOM", "OPEN_ROOM"), notifications)
    }

    @Test
    fun callErrorsReachTheListeningDartSideAsCodes() {
        startCall()
        val codes = ArrayList<Any?>()
        // single asserts that exactly one session exists for s1 at this point.
        val session = SessionServer.sessions["s1"]!!.single()
        session.fail(OpentokError(OpentokError.ErrorCode.ConnectionFailed, "lost"))
        host.idle()
        // Nothing listens on error_channel yet, so this failure reaches no Dart code.
        assertTrue(codes.isEmpty())
        // The listener also checks that each code is delivered on the main looper.
        dart.listen("error_channel") { codes += it; assertEquals(Looper.getMainLooper(), Looper.myLooper()) }
        session.fail(OpentokError(OpentokError.ErrorCode.AuthorizationFailure, "token"))
        publisher().fail(OpentokError(OpentokError.ErrorCode.SessionNotConnected, "not connected"))
        val camera = (publisher().capturer as FenriroCapturer).errorListener
        // Camera failures come through the capturer's own error listener, not through OpenTok.
        camera.onError(CameraResult.ConfigureError(null))
        camera.onError(CameraResult.AccessError(null))
        camera.onError(CameraResult.CameraError(null))
        host.idle()
        // Sorted because the test does not assert the order in which the codes arrive.
        assertEquals(listOf(105, 106, 107, 302, 309), codes.map { it as Int }.sorted())
    }

    /**
     * Returns the chooser intent and a reader for the reply, because the reply is only set once
     * the chooser's outcome comes back.
     */
    private fun share(): Pair<Intent, () -> MethodReply?> {
        var reply: MethodReply? = null
        dart.invokeMethod("share_channel", "change_video_conference_share", mapOf("message" to "join me")) { reply = it }
        host.idle()
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        // The chooser is started for a result with this request code, and receiveResult below
        // answers it.
        assertEquals(92909, started.requestCode)
        return started.intent to { reply }
    }

    @Test
    fun sharingAnswersOnceWithTheChoosersOutcome() {
        val (chooser, reply) = share()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("join me", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The chooser reports the chosen app through the intent sender, to SharingReceiver.
        val sender = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER)!!
        // Simulates the user picking an app, which answers the pending request true at once.
        sender.sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("mail.app", "Send")), null, null)
        host.idle()
        assertEquals(MethodReply.Success(true), reply())
        // A later cancel result for the same chooser leaves the answer at true, so each request is
        // answered only once.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(MethodReply.Success(true), reply())

        val (okChooser, okReply) = share()
        shadowOf(controller.get()).receiveResult(okChooser, Activity.RESULT_OK, null)
        assertEquals(MethodReply.Success(true), okReply())
        val (cancelled, cancelledReply) = share()
        shadowOf(controller.get()).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        // Cancelling with no app chosen answers false.
        assertEquals(MethodReply.Success(false), cancelledReply())

        // A request that a new one replaces before its answer is answered false.
        val (_, replacedReply) = share()
        val (last, lastReply) = share()
        assertEquals(MethodReply.Success(false), replacedReply())
        shadowOf(controller.get()).receiveResult(last, Activity.RESULT_OK, null)
        assertEquals(MethodReply.Success(true), lastReply())
    }

    @Test
    fun participantEventsTravelBetweenDartAndTheCall() {
        val events = ArrayList<Any?>()
        // Registered before startCall so the user_session_connected event is captured.
        dart.setMessageHandler("event_channel") { events += it; null }
        startCall()
        host.join("s1", "bob")
        // Bob is the session in s1 whose connection differs from that of the first session.
        val bob = SessionServer.sessions["s1"]!!.single { it.connection != SessionServer.sessions["s1"]!!.first().connection }
        val signals = ArrayList<String>()
        // Skips the signals bob sends himself, keeping only what other participants send.
        bob.setSignalListener { _, type, data, connection -> if (connection != bob.connection) signals += "$type $data" }

        dart.send("event_channel", "user_joined_metadata {\"name\":\"ann\",\"source\":\"link\",\"id\":\"7\"}")
        // Malformed JSON is dropped: only the first message becomes a signal.
        dart.send("event_channel", "user_joined_metadata {broken")
        host.await("ann's meta at bob") { signals.isNotEmpty() }
        assertEquals(listOf("participant_joined {\"name\":\"ann\",\"source\":\"link\",\"id\":\"7\"}"), signals)

        bob.sendSignal("participant_joined", "{\"name\":\"bob\",\"source\":\"qr\",\"id\":\"9\"}")
        host.leave("bob")
        host.await("bob to leave") { events.any { it.toString().startsWith("participant_left") } }
        assertEquals(listOf(
            "user_session_connected {\"sessionId\":\"s1\"}",
            "participant_joined {\"name\":\"bob\",\"source\":\"qr\",\"id\":\"9\"}",
            "participant_left {\"name\":\"bob\"}"), events)
        // The app's own metadata goes out to other participants, but it is never echoed back to
        // Dart as an event.
        assertFalse(events.any { it.toString().contains("\"ann\"") })
    }
}
