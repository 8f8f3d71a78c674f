/*
 * Implementers must supply createNotificationForId, which pairs an int id with its notification;
 * cancel does nothing by default.
 */
package app.call.notification

import android.app.Notification

interface NotificationProvider {
    fun cancel(id: Int) {}

    /**
     * The default yields null.
     */
    suspend fun createNotification(id: Int): Notification? = null

    suspend fun createNotificationForId(id: String): Pair<Int, Notification>
}
