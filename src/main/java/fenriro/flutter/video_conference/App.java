package fenriro.flutter.video_conference;

import android.app.Application;

import app.di.modules.AppModuleHolder;

import app.di.AppModule;

import u.b0.b.l_2;
import u.b0.c.m_2;
import u.b0.c.n_2;
import u.u_2;

import y.a.a.b.b.a;
import y.a.c.b;

/**
 * Application subclass that sets up the dependency container in onCreate, after the base class has
 * run, so it is ready before any activity or fragment resolves injected objects such as the call
 * view model.
 */
public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //Koin setup
        final class KoinDeclaration extends n_2 implements l_2 {
            public KoinDeclaration() {
                super(1);
            }

            public final void configure(b koinApplication) {
                m_2.e(koinApplication, "$receiver");
                a.a(koinApplication, App.this);
                // Both module sets are registered in this one configuration block.
                koinApplication.g(new AppModuleHolder().getKoinModule(), new AppModule().getModule());
            }

            @Override
            public Object j(Object o) {
                configure((b) o);
                return u_2.a;
            }
        }
        y.a.c.d.b.b(null, new KoinDeclaration(), 1, null);
    }
}
