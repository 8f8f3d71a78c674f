/*
 * Starts Koin when the application process is created, before any activity runs, so
 * VideoCallFragment can later resolve its CallViewModel from it. The configuration lambda
 * registers the application as the Android context and loads the modules from AppModuleHolder and
 * AppModule in a single modules call.
 */
package fenriro.flutter.video_conference;

import android.app.Application;

import app.di.modules.AppModuleHolder;

import app.di.AppModule;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //Koin setup
        final class KoinDeclaration extends Lambda implements Function1 {
            public KoinDeclaration() {
                super(1);
            }

            public final void configure(KoinApplication koinApplication) {
                Intrinsics.checkNotNullParameter(koinApplication, "$receiver");
                KoinExtKt.androidContext(koinApplication, App.this);
                // Both module holders are created fresh here and their modules loaded together in
                // one call.
                koinApplication.modules(new AppModuleHolder().getKoinModule(), new AppModule().getModule());
            }

            @Override
            public Object invoke(Object o) {
                configure((KoinApplication) o);
                return Unit.INSTANCE;
            }
        }
        // startKoin sets up the global Koin context and throws if one is already started, so this
        // has to be the only start call in the process.
        DefaultContextExtKt.startKoin(new KoinDeclaration());
    }
}
