/*
 * Runs a call session inside an Android service that clients in the same process bind to, then
 * drive directly through the service's public methods. Callbacks from the EffectController
 * listener are turned into CallEvent values or participant lists and published as LiveData, while
 * callActiveState tracks whether a session has been connected. Each participant update decides
 * whether the service stays in the foreground with a notification. The wake lock is held from
 * onCreate until onDestroy, and onDestroy also tears down the session.
 */
package com.fenriro.fes.room.sdk.telecom

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import app.room.CallParams
import app.room.EffectController
import app.room.Message
import app.room.Participant
import app.room.Quality
import app.room.Result
import app.camera.CameraFacing
import app.notification2.OnceValue
import app.call.notification.NotificationProvider
import app.coroutines.scope.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

@SuppressLint("InvalidWakeLockTag")
internal class FenriroCallMessengerService : LifecycleService() {

    /**
     * Both helpers send an intent through startService. stop only works because onStartCommand
     * sees its action and calls stopSelf, which leads to onDestroy and stopCall.
     */
    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, FenriroCallMessengerService::class.java).apply {
                action = "ACTION_START_MESSENGER"
            }
            context.startService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, FenriroCallMessengerService::class.java).apply {
                action = "ACTION_STOP_MESSENGER"
            }
            context.startService(intent)
        }
    }

    /**
     * Every event is wrapped in a OnceValue before it is set on callEvents.
     */
    sealed class CallEvent {
        data class OnError(val error: Result): CallEvent()
        data class OnMessage(val message: Message, val fromRemote: Boolean): CallEvent()
        data class OnParticipantChanged(val uids: List<String>): CallEvent()
        data class OnSessionConnected(val sessionId: String): CallEvent()
    }

    /**
     * Starts as false. startCall sets it to true after connectSession, and stopCall sets it to
     * false after disconnectSession.
     */
    val callActiveFlow
        get() = callActiveState.asStateFlow()
    private val callActiveState = MutableStateFlow(false)

    /**
     * The lock is created on first use, which is the acquireWakeLock call in onCreate.
     */
    private val wakeLock: PowerManager.WakeLock by lazy(LazyThreadSafetyMode.NONE) {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallServiceWakeLock")
    }

    inner class LocalBinder: Binder() {
        fun getService(): FenriroCallMessengerService = this@FenriroCallMessengerService
    }

    private val binder = LocalBinder()

    /**
     * Returns the local binder, so bound clients can call getService and use this instance
     * directly.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    private val _callEvents = MutableLiveData<OnceValue<CallEvent>>()
    val callEvents: LiveData<OnceValue<CallEvent>>
        get() = _callEvents
    private val _participants = MutableLiveData<List<Participant>>()
    val participants: LiveData<List<Participant>>
        get() = _participants

    private val notificationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<NotificationManager>()
    }
    /**
     * -1 means no foreground notification. isForeground and leaveForeground rely on this value.
     */
    private var notificationId = -1
    val isForeground: Boolean
        get() = notificationId != -1

    /**
     * onParticipants uses postValue and can therefore run on any thread. The other callbacks
     * launch on the lifecycle scope and set the value there, so events that arrive after the
     * service is destroyed are dropped with that scope.
     */
    private val callRoomManagerCallback = object : EffectController.Listener {
        override fun onParticipants(participants: List<Participant>) {
            _participants.postValue(participants)
            onParticipantsChanged(participants)
        }

        override fun onError(error: Result) {
            lifecycle.coroutineScope.launch {
                _callEvents.value = OnceValue(CallEvent.OnError(error))
            }
        }

        override fun onMessageReceived(message: Message, fromRemote: Boolean) {
            lifecycle.coroutineScope.launch {
                _callEvents.value = OnceValue(CallEvent.OnMessage(message, fromRemote))
            }
        }

        override fun onSessionConnected(sessionId: String) {
            lifecycle.coroutineScope.launch {
                _callEvents.value = OnceValue(CallEvent.OnSessionConnected(sessionId))
            }
        }
    }

    private var updateJob: Job? = null
    /**
     * Cancelling the previous job means only the latest list decides the state. For example, a
     * list of one leads to leaveForeground. A list of three with sessionId "abc" while not
     * foreground leads to startInForeground("abc"). A list of three while already foreground
     * rebuilds and re-posts the notification under the same id.
     */
    private fun onParticipantsChanged(list: List<Participant>) {
        updateJob?.cancel()
        updateJob = lifecycle.coroutineScope.launch {
            val callInfo = callManager.sessionId
            // The foreground notification is only kept while others are in an active session
            if (!hasMultipleParticipants(list) || callInfo.isNullOrEmpty()) {
                leaveForeground()
                return@launch
            }

            if (!isForeground) {
                startInForeground(callInfo)
            } else {
                val notification = notificationHelper.createNotification(notificationId)
                // If createNotification returns null, the notification already shown is left as it
                // is.
                if (notification != null) {
                    notificationManager.notify(notificationId, notification)
                }
            }
        }
    }

    val callManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The listener is passed as a Koin parameter, so the controller reports its events back
        // into this service.
        getKoin().get<EffectController> { parametersOf(callRoomManagerCallback) }
    }

    internal val notificationHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<NotificationProvider>()
    }

    /**
     * A list with one entry, or an empty list, returns false.
     */
    fun hasMultipleParticipants(list: List<Participant>) = list.size > 1

    fun startCall(
        callParams: CallParams,
        resolution: Quality,
        cameraFacing: CameraFacing
    ) {
        // A request for the session that is already current returns without any change. Otherwise
        // the old session is ended, including leaving the foreground, before the new one connects.
        val current = callManager.sessionId
        if (current == callParams.sessionId) {
            return
        }

        stopCall()
        callManager.connectSession(callParams, resolution, cameraFacing)
        callActiveState.value = true
    }

    /**
     * The notification id comes from the helper, and from this point isForeground returns true.
     */
    private suspend fun startInForeground(callInfo: String) {
        val notifyPair = notificationHelper.createNotificationForId(callInfo)
        notificationId = notifyPair.first
        startForeground(notificationId, notifyPair.second)
    }

    fun leaveForeground() {
        // This also runs when no notification is shown, in which case cancel receives -1.
        notificationHelper.cancel(notificationId)
        notificationId = -1
        stopForeground(true)
    }

    fun invokeEffectMethod(method: String, param: String) {
        callManager.sendEffectMessage(method, param)
    }

    fun sendMessage(message: Message) {
        callManager.sendSignal(message)
    }

    fun setAudioEnabled(enabled: Boolean) {
        callManager.enableAudio(enabled)
    }

    fun setVideoEnabled(enabled: Boolean) {
        callManager.enableVideo(enabled)
    }

    fun switchCamera(facing: CameraFacing) {
        callManager.setCameraFacing(facing)
    }

    fun applyEffect(name: String) {
        if (name.isEmpty()) {
            callManager.clearEffect()
        } else {
            callManager.setEffect(name)
        }
    }

    fun setResolution(resolution: Quality) {
        callManager.setResolution(resolution)
    }

    fun leaveRoom() {
        callManager.pauseSession()
    }

    fun endCall() {
        callManager.resumeSession()
    }

    fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    fun acquireWakeLock() {
        // With reference counting off, a single release frees the lock however often acquire ran.
        // The isHeld check skips a repeated acquire. acquire has no timeout, so the lock stays
        // held until releaseWakeLock is called.
        wakeLock.setReferenceCounted(false)
        if (!wakeLock.isHeld) {
            wakeLock.acquire()
        }
    }

    override fun onCreate() {
        super.onCreate()
        acquireWakeLock()
        Logger.d("onCreate")
    }

    override fun onDestroy() {
        Logger.d("onDestroy")
        releaseWakeLock()
        // Disconnects the session and clears callActiveState before super.onDestroy ends the
        // lifecycle scope.
        stopCall()
        super.onDestroy()
    }

    fun stopCall() {
        leaveForeground()
        callManager.disconnectSession()
        callActiveState.value = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.d("started with action ${intent?.action}")
        // Any other action, including the start action, only keeps the service running.
        if (intent?.action == "ACTION_STOP_MESSENGER") {
            stopSelf()
        }

        // If the system kills the service, it is not recreated, so a new start call is needed.
        return START_NOT_STICKY
    }
}
