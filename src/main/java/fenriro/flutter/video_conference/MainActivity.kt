/*
 * Hosts the Flutter UI of a video call and links it to native call code. Dart requests on a method
 * channel start, end and tune the call through the current video view and a messenger service.
 * Call events come back through a listener that forwards errors to an event channel, and
 * participant and session changes to the room and injected managers. Channels and managers are
 * attached in configureFlutterEngine and released in cleanUpFlutterEngine. A session id in the
 * launching intent sends an open-room signal on creation and on each new intent.
 */
package fenriro.flutter.video_conference

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import app.call.state.CallMessengerListener
import app.coroutines.scope.Logger
import app.di.VideoCallFeature
import app.di.VideoCallFeatureFactory
import app.error.ErrorStreamHandler
import app.flutter.events.FlutterEventManager
import app.flutter.events.UserManager
import app.notification.NotificationEventManager
import app.room.CallParams
import app.room.Message
import app.share.ShareChannelHandler
import app.user.meta.JoinedUserMeta
import app.user.meta.UserMetaJson
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class MainActivity : FlutterActivity() {

    companion object {
        /**
         * Extra key shared by createIntent, readSessionExtra and the get_video_conference_room_id
         * handler.
         */
        private const val EXTRA_SESSION_ID = "EXTRA_SESSION_ID"

        fun createIntent(context: Context, sessionId: String) = baseIntent(context).apply {
            putExtra(EXTRA_SESSION_ID, sessionId)
        }

        fun baseIntent(context: Context) = Intent(context, MainActivity::class.java)
    }

    /**
     * Resolved from Koin with the username on each start call and cleared on close; while it is
     * null, participant events from the listener are dropped.
     */
    private var room: UserManager? = null
    /**
     * One instance serves both the error event channel and callListener, so call errors reach the
     * Dart stream.
     */
    private val eventHandler = ErrorStreamHandler()

    /**
     * Only the presence of the id matters here: any non-empty value triggers sendOpenRoom, while
     * the id itself is read later by the get_video_conference_room_id handler.
     */
    private fun readSessionExtra() {
        val newSessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        if (!newSessionId.isNullOrEmpty()) {
            videoBridge.sendOpenRoom()
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Logger.d("configureFlutterEngine")
        super.configureFlutterEngine(flutterEngine)

        // Views built by this factory get callListener, so their call events are routed back to
        // this activity.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "android_platform_view_type",
            VideoCallFeatureFactory(callListener)
        );

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "video_conference_channel")
            .setMethodCallHandler { call, result ->
                val method = call.method

                // All four arguments must be present; a missing one makes requireNotNull throw
                // before the service is started or the params are applied.
                if (method == "start_fenriro_video_conference_room") {
                    val apiKey = call.argument<String>("apiKey")
                    val newSessionId = call.argument<String>("sessionId")
                    val token = call.argument<String>("token")
                    val username = call.argument<String>("username")

                    room = getKoin().get { parametersOf(username) }
                    val callParams = CallParams(
                        requireNotNull(username),
                        requireNotNull(apiKey),
                        requireNotNull(newSessionId),
                        requireNotNull(token)
                    )
                    Logger.d("Start $callParams")
                    FenriroCallMessengerService.start(this)
                    // With no current view, the params are not applied anywhere.
                    VideoCallFeature.currentView()?.applyCallParams(callParams)
                    result.success(null)
                } else if (method == "close_fenriro_video_conference_room") {
                    Logger.d("Close")
                    // Ends the call on the view before stopping the service, then drops the room
                    // so later participant events are ignored.
                    VideoCallFeature.currentView()?.endCall()
                    FenriroCallMessengerService.stop(this)
                    room = null
                    result.success(null)
                } else if (method == "change_video_conference_room_preferences") {
                    // Each preference is optional and applied on its own, e.g. a call with only
                    // isCameraEnabled=false turns video off and leaves sound and effect unchanged.
                    call.argument<Boolean>("isSoundEnabled")?.let {
                        VideoCallFeature.currentView()?.setAudioEnabled(it)
                    }

                    call.argument<Boolean>("isCameraEnabled")?.let {
                        VideoCallFeature.currentView()?.setVideoEnabled(it)
                    }

                    call.argument<String>("assetName")?.let {
                        VideoCallFeature.currentView()?.setEffect(it)
                    }

                    // The effect parameter is forwarded only when both its name and its value are
                    // present.
                    call.argument<String>("effectParamName")?.let { paramName ->
                        call.argument<String>("effectParamValue")?.let { paramValue ->
                            VideoCallFeature.currentView()?.callMethod(paramName, paramValue)
                        }
                    }

                    result.success(null)
                } else if (method == "get_video_conference_room_id") {
                    // Reads the current intent, which onNewIntent replaces, so the latest session
                    // id is returned; a missing extra yields an empty string.
                    val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
                    Logger.d("Get session id: $sessionId")
                    result.success(sessionId ?: "")
                } else {
                    result.notImplemented()
                }
            }
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "error_channel")
            .setStreamHandler(eventHandler)

        // All three injected managers share this messenger; cleanUpFlutterEngine releases them in
        // the same order before calling super.
        videoBridge.initialize(flutterEngine.dartExecutor.binaryMessenger)
        sessionStore.attach(flutterEngine.dartExecutor.binaryMessenger, this)
        sessionManager.attach(flutterEngine.dartExecutor.binaryMessenger)
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        Logger.d("cleanUpFlutterEngine")
        videoBridge.dispose()
        sessionStore.detach()
        sessionManager.dispose()
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is handled; result codes other than OK and CANCELED send no
        // response to sessionStore.
        if (requestCode == 92909) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    sessionStore.respondTrue()
                }
                Activity.RESULT_CANCELED -> {
                    sessionStore.respondFalse()
                }
            }
        }
    }

    /**
     * Serializes the meta and sends it under the key participant_joined through the current view;
     * it is dropped when no view exists.
     */
    private fun sendUserMeta(meta: JoinedUserMeta) {
        Logger.d("onUserMetaReceived $meta")
        Message(
            "participant_joined",
            UserMetaJson.serialize(meta)
        ).let {
            VideoCallFeature.currentView()?.sendMessage(it)
        }
    }

    private val callListener = object : CallMessengerListener {
        override fun onMessenger(event: FenriroCallMessengerService.CallEvent) {
            Logger.d("onEvent $event")
            when (event) {
                is FenriroCallMessengerService.CallEvent.OnError -> {
                    eventHandler.sendError(event.error)
                }
                is FenriroCallMessengerService.CallEvent.OnMessage -> {
                    // Local messages under this key, such as those sent by sendUserMeta, are
                    // ignored; only remote ones update the room.
                    if (event.message.key == "participant_joined" && event.fromRemote) {
                        room?.onUserMetaReceived(event.message.data)
                    }
                }
                is FenriroCallMessengerService.CallEvent.OnParticipantChanged -> {
                    room?.onParticipantsChanged(event.uids)
                }
                is FenriroCallMessengerService.CallEvent.OnSessionConnected -> {
                    sessionManager.sendSessionConnected(event.sessionId)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        VideoCallFeature.currentView()?.pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        VideoCallFeature.currentView()?.disconnect()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        readSessionExtra()
        // Collects only UserMetaReceived events from sessionManager and relays each to the call as
        // a participant_joined message.
        lifecycleScope.launchWhenCreated {
            sessionManager.events.filterIsInstance<FlutterEventManager.Event.UserMetaReceived>()
                .collect { event -> sendUserMeta(event.meta) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets readSessionExtra and the room-id handler see the new
        // extras instead of those from the original launch.
        setIntent(intent)
        readSessionExtra()
    }

    /**
     * Resolved lazily by Koin on first access, so these fields can be used from onCreate and
     * configureFlutterEngine.
     */
    private val videoBridge by inject<NotificationEventManager>()
    private val sessionStore by inject<ShareChannelHandler>()
    private val sessionManager by inject<FlutterEventManager>()

}
