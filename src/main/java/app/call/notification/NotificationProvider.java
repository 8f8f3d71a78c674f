package app.call.notification;

import android.app.Notification;

import u.b0.c.m_2;
import u.l_2;
import u.y.d_2;

/**
 * Supplies call notifications by numeric id or by string id.
 */
public interface NotificationProvider {
    void cancel(int id);

    Object createNotification(int id, d_2<? super Notification> continuation);

    /**
     * Static fallbacks that take the provider as their first argument. The createNotification
     * fallback always yields null.
     */
    public final class Defaults {
        public static void cancel(NotificationProvider notificationProvider, int id) {
            m_2.e(notificationProvider, "this");
        }

        public static Object createNotification(NotificationProvider notificationProvider, int id, d_2<? super Notification> continuation) {
            return null;
        }
    }

    Object createNotificationForId(String id, d_2<? super l_2<Integer, ? extends Notification>> continuation);
}
