package app.di;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.collections.CollectionsKt;

import y.a.c.e.d_2;
import y.a.c.e.e_2;

import app.flutter.events.FlutterEventManager;
import app.flutter.events.UserManager;
import app.notification.NotificationEventManager;
import app.share.ShareChannelHandler;
import app.call.notification.NotificationProvider;
import app.coroutines.scope.Logger;

/**
 * Invoking this lambda with a module fills that module with the app's definitions and returns
 * Unit.
 */
public final class ModuleConfig extends Lambda implements Function1 {
    public static final ModuleConfig instance = new ModuleConfig();

    public ModuleConfig() {
        super(1);
    }

    public final void defineDependencies(y.a.c.i.a module) {
        Intrinsics.checkNotNullParameter(module, "$receiver");
        // The Unit entry is registered only under this qualifier, and InitAction is its factory
        // lambda.
        y.a.c.k.c sdkInitQualifier = y.a.c.k.b.b("onSdkInitialized");
        InitAction initAction = InitAction.instance;
        e_2 options = module.e(true, true);
        y.a.c.e.c unusedCompanion = y.a.c.e.c.a;
        y.a.c.k.a scope = module.b();
        List list = CollectionsKt.emptyList();
        // kind is reused for every Single entry below, and kind1 is used for the two Factory
        // entries.
        d_2 kind = d_2.Single;
        y.a.c.e.a definition = new y.a.c.e.a<>(scope, Reflection.getOrCreateKotlinClass(Unit.class), sdkInitQualifier, initAction, kind, list, options, null, 128, null);
        y.a.c.i.b.a(module.a(), definition);
        ServiceFactory serviceFactory = ServiceFactory.instance;
        e_2 options1 = y.a.c.i.a.f(module, true, false, 2, null);
        y.a.c.k.a scope1 = module.b();
        List list1 = CollectionsKt.emptyList();
        // Only NotificationProvider and UserManager use kind1; every other entry uses kind.
        d_2 kind1 = d_2.Factory;
        y.a.c.e.a definition1 = new y.a.c.e.a<>(scope1, Reflection.getOrCreateKotlinClass(NotificationProvider.class), null, serviceFactory, kind1, list1, options1, null, 128, null);
        y.a.c.i.b.a(module.a(), definition1);
        SessionStoreFactory sessionStoreFactory = SessionStoreFactory.instance;
        e_2 options2 = module.e(false, false);
        y.a.c.k.a scope2 = module.b();
        List list2 = CollectionsKt.emptyList();
        // ServiceFactory looks up NotificationEventManager by class with a null qualifier, so this
        // unqualified entry is the one it reaches.
        y.a.c.e.a definition2 = new y.a.c.e.a<>(scope2, Reflection.getOrCreateKotlinClass(NotificationEventManager.class), null, sessionStoreFactory, kind, list2, options2, null, 128, null);
        y.a.c.i.b.a(module.a(), definition2);
        EffectsManagerFactory effectsManagerFactory = EffectsManagerFactory.instance;
        e_2 options3 = module.e(false, false);
        y.a.c.k.a scope3 = module.b();
        List list3 = CollectionsKt.emptyList();
        y.a.c.e.a definition3 = new y.a.c.e.a<>(scope3, Reflection.getOrCreateKotlinClass(ShareChannelHandler.class), null, effectsManagerFactory, kind, list3, options3, null, 128, null);
        y.a.c.i.b.a(module.a(), definition3);
        LoggerFactory loggerFactory = LoggerFactory.instance;
        e_2 options4 = module.e(false, false);
        y.a.c.k.a scope4 = module.b();
        List list4 = CollectionsKt.emptyList();
        // The factory for FlutterEventManager is LoggerFactory. TaggedLoggerFactory resolves this
        // entry without a qualifier.
        y.a.c.e.a definition4 = new y.a.c.e.a<>(scope4, Reflection.getOrCreateKotlinClass(FlutterEventManager.class), null, loggerFactory, kind, list4, options4, null, 128, null);
        y.a.c.i.b.a(module.a(), definition4);
        TaggedLoggerFactory taggedLoggerFactory = TaggedLoggerFactory.instance;
        e_2 options5 = y.a.c.i.a.f(module, false, false, 2, null);
        y.a.c.k.a scope5 = module.b();
        List list5 = CollectionsKt.emptyList();
        // A lookup of UserManager must pass a String at index 0 of its parameters, which
        // TaggedLoggerFactory reads.
        y.a.c.e.a definition5 = new y.a.c.e.a<>(scope5, Reflection.getOrCreateKotlinClass(UserManager.class), null, taggedLoggerFactory, kind1, list5, options5, null, 128, null);
        y.a.c.i.b.a(module.a(), definition5);
        // Logger.LogTree is registered only with the "fileLogger" qualifier.
        y.a.c.k.c fileLoggerQualifier = y.a.c.k.b.b("fileLogger");
        FileLoggerFactory fileLoggerFactory = FileLoggerFactory.instance;
        e_2 options6 = module.e(false, false);
        y.a.c.k.a scope6 = module.b();
        List list6 = CollectionsKt.emptyList();
        y.a.c.e.a definition6 = new y.a.c.e.a<>(scope6, Reflection.getOrCreateKotlinClass(Logger.LogTree.class), fileLoggerQualifier, fileLoggerFactory, kind, list6, options6, null, 128, null);
        y.a.c.i.b.a(module.a(), definition6);
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException if the argument is not of type y.a.c.i.a.
        defineDependencies((y.a.c.i.a) p1);
        return Unit.INSTANCE;
    }
}
