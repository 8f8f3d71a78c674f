/*
 * Koin definition lambda that builds a FileLogger writing to log.txt in the app's external files
 * directory, registered as a single log tree under the fileLogger qualifier.
 */
package app.di;

import java.io.File;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.coroutines.scope.Logger;
import app.flutter.events.FileLogger;

public final class FileLoggerFactory extends Lambda<Logger.LogTree> implements Function2<org.koin.core.scope.Scope, org.koin.core.parameter.DefinitionParameters, Logger.LogTree> {
    public static final FileLoggerFactory instance = new FileLoggerFactory();

    public FileLoggerFactory() {
        super(2);
    }

    @Override
    public final Logger.LogTree invoke(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // getExternalFilesDir(null) returns null when external storage is unavailable, and File
        // then resolves log.txt against the working directory.
        File file = new File(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope).getExternalFilesDir(null), "log.txt");
        return new FileLogger(file);
    }
}
