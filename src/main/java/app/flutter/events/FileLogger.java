/*
 * Appends timestamped lines to a file: the constructor opens it in append mode and writes a New
 * session banner, and log writes one line per call, flushing each time. I/O errors are rethrown
 * unchecked through sneakyThrow.
 */
package app.flutter.events;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import app.coroutines.scope.Logger;

public final class FileLogger extends Logger.LogTree {
    public final FileWriter writer;
    public final SimpleDateFormat dateFormat;

    public FileLogger(File file) {
        super();
        Intrinsics.checkNotNullParameter(file, "file");
        try {
            this.writer = new FileWriter(file, true);
            this.writer.append("\n\n\nNew session\n\n");
            this.writer.flush();
            // Locale.ROOT keeps stamps the same on every device; resolution is one minute.
            this.dateFormat = new SimpleDateFormat("dd.MM.yy-HH:mm", Locale.ROOT);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public void log(Logger.Priority priority, String tag, String message) {
        try {
            Intrinsics.checkNotNullParameter(priority, "priority");
            Intrinsics.checkNotNullParameter(tag, "tag");
            Intrinsics.checkNotNullParameter(message, "message");
            // Produces lines shaped like dd.MM.yy-HH:mm Net: connected for tag Net and message
            // connected; priority is checked for null but not written.
            Appendable append = this.writer.append(dateFormat.format(new Date()) + " " + tag + ": " + message);
            Intrinsics.checkNotNullExpressionValue(append, "append(value)");
            Intrinsics.checkNotNullExpressionValue(append.append('\n'), "append('\\n')");
            this.writer.flush();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (e.g. IOException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable propagates unchanged; the method never
        // returns.
        throw (T) thrown;
    }
}
