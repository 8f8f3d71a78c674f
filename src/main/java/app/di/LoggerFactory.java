/*
 * Koin definition lambda creating the single FlutterEventManager, which TaggedLoggerFactory
 * fetches from the scope for each UserManager it builds.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.flutter.events.FlutterEventManager;

public final class LoggerFactory extends Lambda<FlutterEventManager> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, FlutterEventManager> {
    public static final LoggerFactory instance = new LoggerFactory();

    public LoggerFactory() {
        super(2);
    }

    @Override
    public final FlutterEventManager invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // No dependencies or parameters are used; the Single kind caches this instance, so every
        // UserManager shares it.
        return new FlutterEventManager();
    }
}
