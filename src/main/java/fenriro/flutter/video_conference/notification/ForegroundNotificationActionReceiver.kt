package fenriro.flutter.video_conference.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenriro.fes.room.sdk.telecom.FenriroCallMessengerService
import app.coroutines.scope.CoroutineScopes
import app.notification.NotificationEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import kotlin.coroutines.CoroutineContext
import kotlin.LazyThreadSafetyMode

class ForegroundNotificationActionReceiver : BroadcastReceiver(), KoinComponent, CoroutineScope {
    private val callServiceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<NotificationEventManager>() }
    private val job = SupervisorJob()
    private val callService get() = callServiceLazy
    override val coroutineContext: CoroutineContext
        get() = job + CoroutineScopes.backgroundContext

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "ACTION_DECLINE" -> {
                launch {
                    // Stop the call service directly when the end-call event could not be sent
                    val isEndCallEventSent = callService.sendEndCallEvent()
                    if (!isEndCallEventSent) FenriroCallMessengerService.stop(context)
                }
            }
        }
    }
}
