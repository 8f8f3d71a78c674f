package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.call.notification.NotificationProvider;
import app.notification.ForegroundCallNotificationProvider;
import app.notification.NotificationEventManager;

/**
 * This factory builds the ForegroundCallNotificationProvider from y.a.a.b.b.b.b(scope) and the
 * registered NotificationEventManager. It is registered with the Factory kind.
 */
public final class ServiceFactory extends Lambda<NotificationProvider> implements Function2<y.a.c.m.a, y.a.c.j.a, NotificationProvider> {
    public static final ServiceFactory instance = new ServiceFactory();

    public ServiceFactory() {
        super(2);
    }

    @Override
    public final NotificationProvider invoke(y.a.c.m.a scope, y.a.c.j.a params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // NotificationEventManager must be registered without a qualifier, because this lookup
        // passes null.
        return new ForegroundCallNotificationProvider(y.a.a.b.b.b.b(scope), (NotificationEventManager) scope.g(Reflection.getOrCreateKotlinClass(NotificationEventManager.class), null, null));
    }
}
