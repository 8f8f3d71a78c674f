/*
 * Koin definition lambda that constructs a ShareChannelHandler on request, passing only the
 * Android context stored in the resolving scope.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.share.ShareChannelHandler;

/**
 * Despite its name, this factory builds a ShareChannelHandler from org.koin.android.ext.koin.ModuleExtKt.androidContext(scope).
 * ModuleConfig registers it under ShareChannelHandler.
 */
public final class EffectsManagerFactory extends Lambda<ShareChannelHandler> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, ShareChannelHandler> {
    /**
     * Shared instance that ModuleConfig hands to the bean definition; the lambda holds no fields,
     * so one instance serves every resolution.
     */
    public static final EffectsManagerFactory instance = new EffectsManagerFactory();

    public EffectsManagerFactory() {
        super(2);
    }

    @Override
    public final ShareChannelHandler invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // The definition is registered as Single, so Koin runs this once and reuses the handler.
        return new ShareChannelHandler(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope));
    }
}
