/*
 * Hosts a video call screen that binds to a local call messenger service, lays out participant
 * views in a grid and passes service events on to a listener. Public commands go through
 * runWhenServiceState, which launches a coroutine that waits until the service is bound, or bound
 * with an active call, before acting on it. Commands can therefore be issued before binding
 * finishes. Attaching to a window starts and binds the service, and detaching unbinds, resets the
 * binding flags and cancels actions still waiting. Call settings are mirrored into the shared
 * RoomParamsHolder so they can be replayed when a call is started.
 */
package com.fenriro.fes.room.sdk.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import app.coroutines.scope.Logger
import app.room.CallParams
import app.room.Message
import app.room.Participant
import app.room.Quality
import app.call.room.sdk.ui.R
import app.notification2.OnceValue
import app.notification2.RoomParamsHolder
import app.call.state.CallMessengerListener
import app.call.state.CallState
import app.ui.util.ViewExtKt.detachFromParent
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService.CallEvent
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService.LocalBinder
import com.fenriro.fes.room.sdk.widget.DynamicGridConstraintLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import kotlin.coroutines.CoroutineContext

class VideoCallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CoordinatorLayout(context, attrs, defStyle), CoroutineScope, KoinComponent {

    /**
     * Parent job of every launched action; cancelled on detach and replaced on the next attach.
     */
    private var scope = Job()

    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.view_video_call, this, true)
    private val gridLayout =
        rootView.findViewById<DynamicGridConstraintLayout>(R.id.container)

    /**
     * True from onServiceConnected until disconnect or unbind; waiting actions suspend on it.
     */
    private val boundState = MutableStateFlow(false)

    private var service: FenriroCallMessengerService? = null
    /**
     * Set while a bind request is pending, so ensureBound does not start and bind a second time
     * before the connection callback arrives.
     */
    private var isBinding: Boolean = false

    /**
     * Reads the service field each time boundState emits true, so the field must be set before the
     * flag (onServiceConnected keeps that order); while unbound it emits false and ACTIVE waiters
     * keep waiting.
     */
    private val activeState = boundState.flatMapLatest {
        val service = if (it) service else null
        if (service != null) {
            service.callActiveFlow
        } else {
            flowOf(false)
        }
    }

    private var eventListener: CallMessengerListener? = null

    fun setEventListener(callback: CallMessengerListener) {
        eventListener = callback
    }

    fun clearEventListener() {
        eventListener = null
    }

    private val eventObserver = Observer<OnceValue<CallEvent>> { event ->
        Logger.d("Get event $event")
        // Only a non-null result of take is handed to the listener.
        val innerEvent = event?.take()
        if (innerEvent != null) {
            Logger.d("Handle event $innerEvent")
            eventListener?.onMessenger(innerEvent)
        }
    }

    private val participantsObserver = Observer<List<Participant>> {
        onParticipantsChanged(it)
    }

    /**
     * Each change both rebuilds the grid and reports the participants' uids to the listener.
     */
    private fun onParticipantsChanged(participants: List<Participant>) {
        layoutParticipants(participants.map { it.view })
        eventListener?.onMessenger(CallEvent.OnParticipantChanged(participants.map { it.uid }))
    }

    private fun layoutParticipants(participants: List<View>) {

        // Reversed, so the last participant comes first; e.g. [A,B,C,D] becomes [D,C,B,A], then
        // the swap below gives [D,C,A,B], while five views stay [E,D,C,B,A].
        val participantsView =
            participants.reversed().toMutableList()

        if (participants.size > 3) {
            if (participants.size % 2 == 0) {
                // Swap the last two views for even grids larger than three
                val pen = participantsView.last()
                participantsView.removeAt(participantsView.lastIndex)
                val last = participantsView.last()
                participantsView.removeAt(participantsView.lastIndex)
                participantsView.add(pen) // pen
                participantsView.add(last) //last
            }
        }

        // Each view is detached from any old parent before being added, since a view can have only
        // one parent.
        gridLayout.removeAllViews()
        participantsView.forEach { view ->
            detachFromParent(view)
            gridLayout.addView(view)
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.d("MessengerService connected")
            // Any binder that is not a LocalBinder fails with an exception.
            this@VideoCallView.service =
                (service as? LocalBinder)?.getService() ?: error("MessengerService not found")
            isBinding = false
            // Raised only after the service field is set, so waiters released by it find a
            // non-null service.
            boundState.value = true

            // Observers are attached anew on each connection and removed again in
            // unbindMessengerService.
            attachObservers()

            // Stored call parameters restart the call on every connection, e.g. after the view is
            // attached again.
            roomParamsHolder.callParams?.let {
                applyCallParams(it)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.d("MessengerService disconnected")
            boundState.value = false
            this@VideoCallView.service = null
            isBinding = false
        }
    }

    private val roomParamsHolder: RoomParamsHolder by lazy { getKoin().get() }

    /**
     * With Main.immediate, an action whose flow already holds true runs inline when launched from
     * the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope + Dispatchers.Main.immediate

    fun bindMessengerService() {
        val intent = Intent(context, FenriroCallMessengerService::class.java)
        // Flags are 0, so binding does not create the service; it relies on Launcher.start in
        // ensureBound having started it.
        context.bindService(intent, serviceConnection, 0)
    }

    /**
     * Calls ensureBound, then suspends until the chosen flow emits true and passes the current
     * service to the action; detaching cancels actions still waiting.
     */
    private fun runWhenServiceState(serviceState: CallState, action: (FenriroCallMessengerService) -> Unit) {
        val serviceBoundFlow = when (serviceState) {
            CallState.BOUND -> boundState
            CallState.ACTIVE -> activeState
        }

        ensureBound()
        launch {
            serviceBoundFlow.first { it }
            action(requireNotNull(service))
        }
    }

    fun endCall() {
        runWhenServiceState(CallState.ACTIVE) {
            // Cleared first, so a later connection does not restart the ended call.
            roomParamsHolder.callParams = null
            it.stopCall()
        }
    }

    fun setAudioEnabled(enabled: Boolean) {
        runWhenServiceState(CallState.ACTIVE) {
            // Positional copy order is videoEnabled, audioEnabled, resolution, effectName,
            // cameraFacing; the setting is stored so applyCallParams replays it.
            roomParamsHolder.roomState = roomParamsHolder.roomState.let { s -> s.copy(s.videoEnabled, enabled, s.resolution, s.effectName, s.cameraFacing) }
            it.setAudioEnabled(enabled) }
    }

    fun setVideoEnabled(enabled: Boolean) {
        runWhenServiceState(CallState.ACTIVE) {
            roomParamsHolder.roomState = roomParamsHolder.roomState.let { s -> s.copy(enabled, s.audioEnabled, s.resolution, s.effectName, s.cameraFacing) }
            it.setVideoEnabled(enabled)
        }
    }

    fun ensureBound() {
        // Does nothing while a bind is pending or a service is held; otherwise starts the service
        // with the application context and binds unless already bound.
        if (!isBinding && service == null) {
            isBinding = true
            FenriroCallMessengerService.Launcher.start(context.applicationContext)
            if (!boundState.value) {
                bindMessengerService()
            }
        }
    }

    override fun onAttachedToWindow() {
        Logger.d("onAttachedToWindow")
        super.onAttachedToWindow()
        // A detach cancelled the last scope, so a view attached again gets a new one.
        if (!scope.isActive) scope = Job()
        ensureBound()
    }

    override fun onDetachedFromWindow() {
        Logger.d("onDetachedFromWindow")
        super.onDetachedFromWindow()
        // Unbinding a connection that was never bound throws on Android, so it is skipped then.
        if (boundState.value || isBinding) {
            unbindMessengerService()
        }
        // Cancels any actions still waiting. When bound, the detach launched just before has
        // already run inline, because Main.immediate does not dispatch on the main thread.
        cancel()
    }

    private fun attachObservers() {
        // observeForever is not tied to a lifecycle, so these observers stay until
        // detachServiceObservers removes them.
        runWhenServiceState(CallState.BOUND) {
            it.callEvents.observeForever(eventObserver)
            it.participants.observeForever(participantsObserver)
        }
    }

    private fun detachServiceObservers() {
        runWhenServiceState(CallState.BOUND) {
            it.callEvents.removeObserver(eventObserver)
            it.participants.removeObserver(participantsObserver)
        }
    }

    fun disconnect() {
        runWhenServiceState(CallState.ACTIVE) {
            it.endCall()
        }
    }

    fun pauseVideo() {
        runWhenServiceState(CallState.ACTIVE) {
            it.leaveRoom()
        }
    }

    fun sendMessage(message: Message) {
        runWhenServiceState(CallState.ACTIVE) {
            it.sendMessage(message)
        }
    }

    fun callMethod(method: String, param: String) {
        runWhenServiceState(CallState.ACTIVE) {
            it.invokeEffectMethod(method, param)
        }
    }

    fun setEffect(name: String) {
        runWhenServiceState(CallState.ACTIVE) {
            roomParamsHolder.roomState = roomParamsHolder.roomState.let { s -> s.copy(s.videoEnabled, s.audioEnabled, s.resolution, name, s.cameraFacing) }
            it.applyEffect(name)
        }
    }

    fun setResolution(resolution: Quality) {
        runWhenServiceState(CallState.ACTIVE) {
            roomParamsHolder.roomState = roomParamsHolder.roomState.let { s -> s.copy(s.videoEnabled, s.audioEnabled, resolution, s.effectName, s.cameraFacing) }
            it.setResolution(resolution)
        }
    }

    fun applyCallParams(callParams: CallParams) {
        // Waits only for BOUND because it is what starts the call; the stored settings are then
        // applied in order: audio, video, effect.
        runWhenServiceState(CallState.BOUND) {
            roomParamsHolder.callParams = callParams
            val state = roomParamsHolder.roomState

            it.startCall(callParams, state.resolution, state.cameraFacing)
            it.setAudioEnabled(state.audioEnabled)
            it.setVideoEnabled(state.videoEnabled)
            it.applyEffect(state.effectName)
        }
    }

    fun updateCallQuality() {
        // Flips the stored camera facing and switches the service camera to the new value; quality
        // itself is left unchanged.
        runWhenServiceState(CallState.ACTIVE) {
            val state = roomParamsHolder.roomState
            roomParamsHolder.roomState = state.copy(state.videoEnabled, state.audioEnabled, state.resolution, state.effectName, state.cameraFacing.opposite())
            it.switchCamera(roomParamsHolder.roomState.cameraFacing)
        }
    }

    private fun unbindMessengerService() {
        // Runs first while boundState is still true, so the observer removal is not left waiting
        // behind the flags reset below.
        detachServiceObservers()
        context.unbindService(serviceConnection)
        // unbindService does not call onServiceDisconnected, so the next attach binds again.
        boundState.value = false
        service = null
        isBinding = false
    }
}
