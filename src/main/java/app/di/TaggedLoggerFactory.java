/*
 * Koin definition lambda that builds a UserManager from a caller-supplied String and the single
 * FlutterEventManager resolved from the scope; as a Factory definition it runs on every request.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.flutter.events.FlutterEventManager;
import app.flutter.events.UserManager;

public final class TaggedLoggerFactory extends Lambda<UserManager> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, UserManager> {
    public static final TaggedLoggerFactory instance = new TaggedLoggerFactory();

    public TaggedLoggerFactory() {
        super(2);
    }

    @Override
    public final UserManager invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "<name for destructuring parameter 0>");
        // Callers must pass a String as the first definition parameter; elementAt throws if it is
        // absent, and the String cast fails if it has another type.
        String name = (String) params.elementAt(0, Reflection.getOrCreateKotlinClass(String.class));
        return new UserManager(name, (FlutterEventManager) scope.get(Reflection.getOrCreateKotlinClass(FlutterEventManager.class), null, null));
    }
}
