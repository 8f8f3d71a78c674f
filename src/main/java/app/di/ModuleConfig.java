/*
 * Populates the Koin module with seven root-scope bean definitions, each pairing a target class
 * and an optional string qualifier with one of the factory lambdas in this package.
 * defineDependencies builds each BeanDefinition by hand and adds it to the module's definition
 * set; invoke adapts it to the Function1 shape that AppModule passes to the Koin module builder.
 * ServiceFactory and TaggedLoggerFactory fetch other beans from the scope, so those beans must
 * stay registered here.
 */
package app.di;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.collections.CollectionsKt;

import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;

import app.flutter.events.FlutterEventManager;
import app.flutter.events.UserManager;
import app.notification.NotificationEventManager;
import app.share.ShareChannelHandler;
import app.call.notification.NotificationProvider;
import app.coroutines.scope.Logger;

public final class ModuleConfig extends Lambda implements Function1 {
    public static final ModuleConfig instance = new ModuleConfig();

    public ModuleConfig() {
        super(1);
    }

    public final void defineDependencies(org.koin.core.module.Module module) {
        Intrinsics.checkNotNullParameter(module, "$receiver");
        // Qualified key: resolving Unit without named("onSdkInitialized") will not find this bean.
        org.koin.core.qualifier.StringQualifier sdkInitQualifier = org.koin.core.qualifier.QualifierKt.named("onSdkInitialized");
        InitAction initAction = InitAction.instance;
        // Flags differ per definition: this one uses (true, true), the provider (true, false), and
        // the other five (false, false).
        Options options = module.makeOptions(true, true);
        org.koin.core.definition.Definitions unusedCompanion = org.koin.core.definition.Definitions.INSTANCE;
        // Every definition here is bound to the module's root scope qualifier, so all are
        // resolvable from the root scope.
        org.koin.core.qualifier.Qualifier scope = module.getRootScope();
        // Empty secondary-type list: each bean is found only by its exact primary class, e.g. the
        // provider is reachable as NotificationProvider, not as
        // ForegroundCallNotificationProvider.
        List list = CollectionsKt.emptyList();
        // kind (Single) caches the first instance; kind1 (Factory) is used for
        // NotificationProvider and UserManager, which are rebuilt on every get.
        Kind kind = Kind.Single;
        // Primary type is Unit, so resolving this bean yields only Unit.INSTANCE after running
        // InitAction.
        org.koin.core.definition.BeanDefinition definition = new org.koin.core.definition.BeanDefinition<>(scope, Reflection.getOrCreateKotlinClass(Unit.class), sdkInitQualifier, initAction, kind, list, options, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition);
        ServiceFactory serviceFactory = ServiceFactory.instance;
        Options options1 = module.makeOptions(true, false);
        org.koin.core.qualifier.Qualifier scope1 = module.getRootScope();
        List list1 = CollectionsKt.emptyList();
        Kind kind1 = Kind.Factory;
        // No qualifier, so a plain get of NotificationProvider resolves here; ServiceFactory in
        // turn resolves the NotificationEventManager defined just below.
        org.koin.core.definition.BeanDefinition definition1 = new org.koin.core.definition.BeanDefinition<>(scope1, Reflection.getOrCreateKotlinClass(NotificationProvider.class), null, serviceFactory, kind1, list1, options1, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition1);
        SessionStoreFactory sessionStoreFactory = SessionStoreFactory.instance;
        Options options2 = module.makeOptions(false, false);
        org.koin.core.qualifier.Qualifier scope2 = module.getRootScope();
        List list2 = CollectionsKt.emptyList();
        // Single: every provider created by the Factory definition above receives this same
        // NotificationEventManager.
        org.koin.core.definition.BeanDefinition definition2 = new org.koin.core.definition.BeanDefinition<>(scope2, Reflection.getOrCreateKotlinClass(NotificationEventManager.class), null, sessionStoreFactory, kind, list2, options2, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition2);
        EffectsManagerFactory effectsManagerFactory = EffectsManagerFactory.instance;
        Options options3 = module.makeOptions(false, false);
        org.koin.core.qualifier.Qualifier scope3 = module.getRootScope();
        List list3 = CollectionsKt.emptyList();
        org.koin.core.definition.BeanDefinition definition3 = new org.koin.core.definition.BeanDefinition<>(scope3, Reflection.getOrCreateKotlinClass(ShareChannelHandler.class), null, effectsManagerFactory, kind, list3, options3, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition3);
        LoggerFactory loggerFactory = LoggerFactory.instance;
        Options options4 = module.makeOptions(false, false);
        org.koin.core.qualifier.Qualifier scope4 = module.getRootScope();
        List list4 = CollectionsKt.emptyList();
        org.koin.core.definition.BeanDefinition definition4 = new org.koin.core.definition.BeanDefinition<>(scope4, Reflection.getOrCreateKotlinClass(FlutterEventManager.class), null, loggerFactory, kind, list4, options4, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition4);
        TaggedLoggerFactory taggedLoggerFactory = TaggedLoggerFactory.instance;
        Options options5 = module.makeOptions(false, false);
        org.koin.core.qualifier.Qualifier scope5 = module.getRootScope();
        List list5 = CollectionsKt.emptyList();
        // Factory kind with a String parameter: each get must supply a name and yields a new
        // UserManager wrapping the single FlutterEventManager defined above.
        org.koin.core.definition.BeanDefinition definition5 = new org.koin.core.definition.BeanDefinition<>(scope5, Reflection.getOrCreateKotlinClass(UserManager.class), null, taggedLoggerFactory, kind1, list5, options5, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition5);
        // This log tree is reachable only with named("fileLogger"); an unqualified Logger.LogTree
        // lookup does not match it.
        org.koin.core.qualifier.StringQualifier fileLoggerQualifier = org.koin.core.qualifier.QualifierKt.named("fileLogger");
        FileLoggerFactory fileLoggerFactory = FileLoggerFactory.instance;
        Options options6 = module.makeOptions(false, false);
        org.koin.core.qualifier.Qualifier scope6 = module.getRootScope();
        List list6 = CollectionsKt.emptyList();
        org.koin.core.definition.BeanDefinition definition6 = new org.koin.core.definition.BeanDefinition<>(scope6, Reflection.getOrCreateKotlinClass(Logger.LogTree.class), fileLoggerQualifier, fileLoggerFactory, kind, list6, options6, new org.koin.core.definition.Properties());
        org.koin.core.module.ModuleKt.addDefinition(module.getDefinitions(), definition6);
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException if the argument is not of type org.koin.core.module.Module.
        defineDependencies((org.koin.core.module.Module) p1);
        return Unit.INSTANCE;
    }
}
