/*
 * Builds the one ongoing notification the call layer requests through NotificationProvider. It
 * registers a high-importance channel on Android O and later, then builds a notification on that
 * channel whose tap opens VideoCallActivity. The requested id is ignored, and the notification is
 * always paired with 101.
 */
package app.notification2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.call.notification.NotificationProvider
import app.permissions.StringIds
import app.permissions.DrawableIds
import com.fenriro.fes.room.sdk.ui.VideoCallActivity

class NotificationHelper(val context: Context) : NotificationProvider {

    override suspend fun createNotificationForId(id: String): Pair<Int, Notification> =
        101 to createForegroundNotification()

    override fun cancel(id: Int) =
        super.cancel(id)

    fun createForegroundNotification(): Notification {
        // The !! throws if the service is unavailable. The channel is registered on every call,
        // and its id must match the builder's.
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!
            .also { nm ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(
                        NotificationChannel("MessengerServiceChannelId", "MessengerService", NotificationManager.IMPORTANCE_HIGH)
                    )
                }
            }

        // Request code 0 and the same intent yield the same PendingIntent each time, and
        // FLAG_IMMUTABLE stops the sender from altering the intent.
        val contentHandlerIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, VideoCallActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "MessengerServiceChannelId")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentHandlerIntent)
                .setSmallIcon(DrawableIds.messengerNotification)
                .setContentTitle(context.getString(StringIds.messengerNotificationTitle))

        return builder.build()
    }
}
