package app.di;

public final class AppModule {

    /**
     * Built once per AppModule; every registration comes from ModuleConfig.instance.
     */
    public final y.a.c.i.a module = y.a.d.b.b(false, false, ModuleConfig.instance, 3, null);

    public final y.a.c.i.a getModule() {
        return module;
    }
}
