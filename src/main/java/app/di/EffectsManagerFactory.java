package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.share.ShareChannelHandler;

/**
 * Despite its name, this factory builds a ShareChannelHandler from y.a.a.b.b.b.b(scope).
 * ModuleConfig registers it under ShareChannelHandler.
 */
public final class EffectsManagerFactory extends Lambda<ShareChannelHandler> implements Function2<y.a.c.m.a, y.a.c.j.a, ShareChannelHandler> {
    public static final EffectsManagerFactory instance = new EffectsManagerFactory();

    public EffectsManagerFactory() {
        super(2);
    }

    @Override
    public final ShareChannelHandler invoke(y.a.c.m.a scope, y.a.c.j.a params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        return new ShareChannelHandler(y.a.a.b.b.b.b(scope));
    }
}
