package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.flutter.events.FlutterEventManager;

/**
 * Despite its name, this factory produces a FlutterEventManager. TaggedLoggerFactory resolves it
 * for each UserManager it builds.
 */
public final class LoggerFactory extends Lambda<FlutterEventManager> implements Function2<y.a.c.m.a, y.a.c.j.a, FlutterEventManager> {
    public static final LoggerFactory instance = new LoggerFactory();

    public LoggerFactory() {
        super(2);
    }

    @Override
    public final FlutterEventManager invoke(y.a.c.m.a scope, y.a.c.j.a params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        return new FlutterEventManager();
    }
}
