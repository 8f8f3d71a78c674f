package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.notification.NotificationEventManager;

/**
 * This factory produces a NotificationEventManager that has no dependencies. ServiceFactory
 * resolves it for each ForegroundCallNotificationProvider.
 */
public final class SessionStoreFactory extends Lambda<NotificationEventManager> implements Function2<y.a.c.m.a, y.a.c.j.a, NotificationEventManager> {
    public static final SessionStoreFactory instance = new SessionStoreFactory();

    public SessionStoreFactory() {
        super(2);
    }

    @Override
    public final NotificationEventManager invoke(y.a.c.m.a scope, y.a.c.j.a params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        return new NotificationEventManager();
    }
}
