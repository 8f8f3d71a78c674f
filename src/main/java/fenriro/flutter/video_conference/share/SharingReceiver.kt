package fenriro.flutter.video_conference.share

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.coroutines.scope.Logger
import app.share.ShareChannelHandler
import org.koin.core.component.KoinComponent
import kotlin.LazyThreadSafetyMode

class SharingReceiver : BroadcastReceiver(), KoinComponent {
    private val shareHandlerLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ShareChannelHandler>() }
    private val shareHandler get() = shareHandlerLazy

    @SuppressLint("InlinedApi")
    override fun onReceive(context: Context, intent: Intent) {
        intent.extras?.run {
            if (containsKey(Intent.EXTRA_CHOSEN_COMPONENT)) {
                val name = get(Intent.EXTRA_CHOSEN_COMPONENT) as ComponentName
                val packageName = name.packageName

                Logger.d("SharingReceiver packageName: $packageName")

                if (packageName.isNotEmpty()) {
                    shareHandler.respondTrue()
                }
            }
        }
    }
}
