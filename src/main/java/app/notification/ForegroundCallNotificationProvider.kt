/*
 * Builds the ongoing call notification and keeps it current. createNotificationForId stores the
 * room meta and returns the fixed id together with a first notification. After that, each
 * participantState value collected in init rebuilds the notification and posts it again under the
 * same id, but only once the meta is set. buildNotification turns the UserState into the subtitle,
 * avatar and leave-button text. It also sends taps on the leave button to a broadcast receiver,
 * and taps on the body open MainActivity with the meta.
 */
package app.notification

import android.app.NotificationManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.call.notification.NotificationProvider
import app.coroutines.scope.CoroutineScopes
import app.coroutines.scope.Logger
import fenriro.flutter.video_conference.MainActivity
import fenriro.flutter.video_conference.R
import fenriro.flutter.video_conference.notification.ForegroundNotificationActionReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ForegroundCallNotificationProvider(private val context: Context, private val notificationEventManager: NotificationEventManager) :
    NotificationProvider {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "CallServiceChannel"
        /**
         * The first notification and every notify() update share this id, so each update replaces
         * the shown notification instead of adding a new one.
         */
        private const val NOTIFICATION_ID = 101
    }

    private val scope = CoroutineScope(CoroutineScopes.scope)

    private val notificationManager =
        ContextCompat.getSystemService(context, NotificationManager::class.java) as NotificationManager

    /**
     * This stays empty until createNotificationForId runs, and updateNotification does nothing
     * while it is empty.
     */
    private var currentMeta: String = ""

    /**
     * A StateFlow gives a new collector its current value at once, so this runs one update
     * straight away. That update is skipped if no meta has been set yet.
     */
    init {
        scope.launch {
            notificationEventManager.participantState
                .onEach {
                    updateNotification()
                }
                .collect()
        }
    }

    override suspend fun createNotificationForId(meta: String): Pair<Int, Notification> {
        currentMeta = meta
        val notification = buildNotification(currentMeta, notificationEventManager.participantState.value)
        return Pair(NOTIFICATION_ID, notification)
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent slot, and
     * its intent extras are replaced by those of the latest meta.
     */
    fun createOpenRoomIntent(meta: String) = PendingIntent.getActivity(
        context,
        0,
        MainActivity.createIntent(context, meta),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    fun createDeclineIntent(action: String): PendingIntent {
        // The action string is what ForegroundNotificationActionReceiver gets, and the explicit
        // component makes the broadcast go only to that receiver.
        val intent = Intent(action, null, context, ForegroundNotificationActionReceiver::class.java)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O). On earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.call_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            // The channel has no sound, so posting updates again does not make a noise.
            channel.setSound(null, null)

            // This runs on every build. Creating a channel that already exists with the same id
            // does not reset its settings.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun buildNotification(meta: String, userState: UserState): Notification {

        createNotificationChannel()

        val remoteView = RemoteViews(context.packageName, R.layout.notification_call)
        // Each UserState decides the subtitle, the leave-button label and how the avatar is shown.
        val (subtitle, action) = when (userState) {
            is UserState.SingleUser -> {
                // If there is no avatar, the placeholder drawable is turned into a bitmap. Since
                // getDrawable may return null, the image bitmap can be null too.
                val avatar = userState.avatar ?: AppCompatResources.getDrawable(context, R.drawable.ic_avatar_placeholder)
                    ?.toBitmap()
                remoteView.setImageViewBitmap(R.id.notificationCallAvatarImage, avatar)

                Pair(userState.name, context.getString(R.string.call_notification_action_leave_single))
            }

            UserState.NoUsers -> {
                // NoUsers hides both the subtitle and the avatar, so the empty subtitle set below
                // is never seen.
                remoteView.setViewVisibility(R.id.notificationCallSubTitleText, View.GONE)
                remoteView.setViewVisibility(R.id.notificationCallAvatarImage, View.GONE)
                Pair("", context.getString(R.string.call_notification_action_leave_group))
            }

            UserState.EmptyUsers -> {
                // INVISIBLE keeps the avatar's space in the layout, unlike GONE in the NoUsers
                // case.
                remoteView.setViewVisibility(R.id.notificationCallAvatarImage, View.INVISIBLE)
                Pair(
                    context.getString(R.string.call_notification_subtitle_group),
                    context.getString(R.string.call_notification_action_leave_group)
                )
            }
        }
        remoteView.setTextViewText(R.id.notificationCallSubTitleText, subtitle)
        remoteView.setTextViewText(R.id.notificationCallLeaveButton, action)

        // The leave button sends the ACTION_DECLINE broadcast and does not open the app.
        remoteView.setOnClickPendingIntent(
            R.id.notificationCallLeaveButton,
            createDeclineIntent("ACTION_DECLINE")
        )

        // The color is resolved with the context theme so that themed color resources apply.
        val color = context.resources.getColor(R.color.call_notification_background, context.theme)
        return NotificationCompat
            .Builder(context, NOTIFICATION_CHANNEL_ID)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_call_notification)
            .setContentIntent(createOpenRoomIntent(meta))
            // prevent stopping notification by user
            .setOngoing(true)
            // set background color
            .setColor(color)
            .setColorized(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(remoteView)
            .build()
    }

    private fun updateNotification() {
        Logger.d("update $currentMeta")
        // There is nothing to show before createNotificationForId has given a meta.
        if (currentMeta.isEmpty()) return
        val notification = buildNotification(currentMeta, notificationEventManager.participantState.value)
        // Posting again with NOTIFICATION_ID updates the existing notification in place.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

}
