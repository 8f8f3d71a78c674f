/*
 * Holds the Koin module built by running ModuleConfig over it.
 */
package app.di;

public final class AppModule {

    public final org.koin.core.module.Module module = org.koin.dsl.ModuleKt.module(false, false, ModuleConfig.instance);

    public final org.koin.core.module.Module getModule() {
        return module;
    }
}
