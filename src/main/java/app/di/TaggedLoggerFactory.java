package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.flutter.events.FlutterEventManager;
import app.flutter.events.UserManager;

/**
 * Despite its name, this factory builds a UserManager.
 */
public final class TaggedLoggerFactory extends Lambda<UserManager> implements Function2<y.a.c.m.a, y.a.c.j.a, UserManager> {
    public static final TaggedLoggerFactory instance = new TaggedLoggerFactory();

    public TaggedLoggerFactory() {
        super(2);
    }

    @Override
    public final UserManager invoke(y.a.c.m.a scope, y.a.c.j.a params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "<name for destructuring parameter 0>");
        // The caller must pass a String at index 0 of the lookup parameters. It is paired with the
        // unqualified FlutterEventManager.
        String name = (String) params.a(0, Reflection.getOrCreateKotlinClass(String.class));
        return new UserManager(name, (FlutterEventManager) scope.g(Reflection.getOrCreateKotlinClass(FlutterEventManager.class), null, null));
    }
}
