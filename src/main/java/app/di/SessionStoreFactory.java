/*
 * Koin definition lambda that constructs the NotificationEventManager with no arguments;
 * ModuleConfig registers it as a Single, so the first instance is cached.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.notification.NotificationEventManager;

public final class SessionStoreFactory extends Lambda<NotificationEventManager> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, NotificationEventManager> {
    public static final SessionStoreFactory instance = new SessionStoreFactory();

    public SessionStoreFactory() {
        super(2);
    }

    @Override
    public final NotificationEventManager invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // This cached instance is the one ServiceFactory injects into each notification provider
        // it builds.
        return new NotificationEventManager();
    }
}
