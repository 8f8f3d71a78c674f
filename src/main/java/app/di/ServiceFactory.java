/*
 * Supplies a fresh NotificationProvider per request by combining the scope's Android context with
 * a bean fetched from that same scope.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.call.notification.NotificationProvider;
import app.notification.ForegroundCallNotificationProvider;
import app.notification.NotificationEventManager;

/**
 * This factory builds the ForegroundCallNotificationProvider from org.koin.android.ext.koin.ModuleExtKt.androidContext(scope) and the
 * registered NotificationEventManager. It is registered with the Factory kind.
 */
public final class ServiceFactory extends Lambda<NotificationProvider> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, NotificationProvider> {
    public static final ServiceFactory instance = new ServiceFactory();

    public ServiceFactory() {
        super(2);
    }

    @Override
    public final NotificationProvider invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // scope.get with a null qualifier and null parameters matches the unqualified
        // NotificationEventManager single, so all providers share one manager; androidContext
        // requires the Koin application to have been started with an Android context, otherwise
        // resolution fails.
        return new ForegroundCallNotificationProvider(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope), (NotificationEventManager) scope.get(Reflection.getOrCreateKotlinClass(NotificationEventManager.class), null, null));
    }
}
