/*
 * Runs under Robolectric with a real FlutterEngine whose "event_channel" handler records into sent
 * every message the Android side sends, so tests can assert on the exact event strings. The rules
 * checked are the error-code table, user-meta JSON parsing, which participants are reported as
 * having left, how event parsing behaves and when it stops after dispose, MainActivity surviving
 * rotation, and ShareChannelHandler answering a request once. Host runs queued main-looper work
 * (idle) or polls until a condition holds (await). Koin is stopped after each test so that the
 * next one can start its own.
 */
package app.flutter.events

import app.error.ErrorCodeMapper
import app.room.Result
import app.share.ShareChannelHandler
import app.user.meta.JoinedUserMeta
import app.user.meta.UserMetaJson
import com.opentok.android.SessionServer
import fenriro.flutter.video_conference.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Host

/** The rules that the Flutter app's channels rest on. */
@RunWith(RobolectricTestRunner::class)
class FlutterRulesTest {
    private val host = Host(RuntimeEnvironment.getApplication())
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    private val sent = ArrayList<Any?>()

    init {
        // Registered at construction, before any test body, so no event is missed; each message is
        // answered with null.
        engine.dartExecutor.dart.setMessageHandler("event_channel") { sent += it; null }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun errorCodesFollowTheTableWithFallbacks() {
        val cause = Throwable()
        val codes = listOf(
            Result.SessionError(cause), Result.TimeoutError(cause), Result.ConnectionError(cause), Result.Failure(cause),
            Result.CodedError(1004, "n", "d", null), Result.CodedError(1027, "n", "d", null), Result.CodedError(1, "n", "d", null), null
        ).map { ErrorCodeMapper.convertToErrorCode(it) }
        // Each Result kind has its own code. A CodedError whose code is not in the table (1 here)
        // falls back to 300, and null gives -1.
        assertEquals(listOf(105, 106, 107, 100, 302, 318, 300, -1), codes)
    }

    @Test
    fun userMetaRoundTripsAndRejectsBadInput() {
        val meta = JoinedUserMeta("ann", "link", "7")
        assertEquals(meta, UserMetaJson.deserializeUserMeta(UserMetaJson.serialize(meta)))
        // Without an id the meta is rejected as a whole, not filled in partly.
        assertNull(UserMetaJson.deserializeUserMeta("{\"name\":\"ann\",\"source\":\"link\"}"))
        assertNull(UserMetaJson.deserializeUserMeta("not json"))
    }

    @Test
    fun userManagerReportsWhoLeftButNeverTheCurrentUser() {
        val events = FlutterEventManager().apply { attach(engine.dartExecutor.binaryMessenger) }
        val users = UserManager("ann", events)
        users.onParticipantsChanged(listOf("ann", "bob", "cid"))
        // The first list only seeds the known participants: nobody has left yet.
        host.idle()
        users.onParticipantsChanged(listOf("ann", "cid", "dan"))
        // bob is in the old list but not the new one. dan's arrival sends nothing, so exactly one
        // event is sent.
        host.await("bob left") { sent.size == 1 }
        users.onParticipantsChanged(emptyList())
        // An empty list means cid and dan left, in the order of the previous list, while ann, the
        // current user, is never reported, bringing the count to three.
        host.await("three left") { sent.size == 3 }
        assertEquals(listOf("participant_left {\"name\":\"bob\"}", "participant_left {\"name\":\"cid\"}", "participant_left {\"name\":\"dan\"}"), sent)
    }

    @Test
    fun flutterEventManagerParsesMetadataAndGoesQuietAfterDispose() {
        val events = FlutterEventManager().apply { attach(engine.dartExecutor.binaryMessenger) }
        // The unknown type and the meta without source and id are both dropped, so the first event
        // collected is bob's full meta.
        events.onMessageReceived("unknown {}")
        events.onMessageReceived("user_joined_metadata {\"name\":\"bob\"}")
        events.onMessageReceived("user_joined_metadata {\"name\":\"bob\",\"source\":\"qr\",\"id\":\"9\"}")
        host.idle()
        val first = runBlocking { events.events.first() }
        assertEquals(FlutterEventManager.Event.UserMetaReceived(JoinedUserMeta("bob", "qr", "9")), first)

        events.sendSessionConnected("s1")
        // After dispose, s2's connected event never reaches the channel, and the later incoming
        // meta sends nothing either: sent holds only s1's event.
        events.dispose()
        events.sendSessionConnected("s2")
        events.onMessageReceived("user_joined_metadata {\"name\":\"cid\",\"source\":\"qr\",\"id\":\"1\"}")
        host.idle()
        assertEquals(listOf("user_session_connected {\"sessionId\":\"s1\"}"), sent)
    }

    @Test
    fun rotationKeepsMainActivityAndItsEventFlow() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val dart = activity.flutterEngine!!.dartExecutor.dart
        // The test plays the Dart side: it creates the platform view and then invokes the start
        // method with the call's parameters.
        dart.createPlatformView("android_platform_view_type", 0)
        dart.invokeMethod("video_conference_channel", "start_fenriro_video_conference_room",
            mapOf("apiKey" to "k", "sessionId" to "s1", "token" to "t", "username" to "ann")) { }
        host.idle()
        host.join("s1", "bob")
        val signals = ArrayList<String>()
        // The last session registered for s1 is bob's. Its signal listener shows what ann's side
        // sends into the session.
        SessionServer.sessions["s1"]!!.last().setSignalListener { _, type, data, _ -> signals += "$type $data" }

        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        // The configuration change must not recreate the activity. The same instance comes back,
        // keeping its engine and channels.
        assertSame(activity, controller.get())
        // Meta sent from Dart after rotation must still reach bob as one participant_joined
        // signal, so the event flow outlived the rotation.
        dart.send("event_channel", "user_joined_metadata {\"name\":\"ann\",\"source\":\"link\",\"id\":\"7\"}")
        host.await("ann's meta at bob") { signals.isNotEmpty() }
        assertEquals(listOf("participant_joined {\"name\":\"ann\",\"source\":\"link\",\"id\":\"7\"}"), signals)
        // The idle lets the teardown's queued work run before Koin is stopped.
        controller.pause().stop().destroy()
        host.idle()
    }

    @Test
    fun shareChannelHandlerAnswersEachRequestOnce() {
        val handler = ShareChannelHandler(RuntimeEnvironment.getApplication())
        val answers = ArrayList<Any?>()
        handler.pendingResult = object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
            override fun notImplemented() = Unit
        }
        // respondTrue answers the pending result. The respondFalse that follows is ignored because
        // an answer was already sent.
        handler.respondTrue()
        handler.respondFalse()
        assertEquals(listOf<Any?>(true), answers)
        // With resultSent cleared, the flag alone no longer blocks. After detach, respondFalse
        // still adds no answer, and the channel is dropped.
        handler.resultSent = false
        handler.detach()
        handler.respondFalse()
        assertEquals(listOf<Any?>(true), answers)
        assertTrue(handler.channel == null)
    }
}
