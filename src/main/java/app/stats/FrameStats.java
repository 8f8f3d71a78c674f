/*
 * Collects per-key timing samples and frame counts on one thread and logs them once per
 * elapsed-realtime second, only while FlagStore.isEnabled() is true. recordSample accumulates
 * count, total, min and max per key; each logStats call counts a frame and, when the whole second
 * changes, logs FPS plus averages for keys 0 to labels.length-1, then clears everything. Recording
 * and logging must run on the constructing thread.
 */
package app.stats;

import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.coroutines.scope.FlagStore;
import app.coroutines.scope.Logger;

public class FrameStats {

    public final SparseArray<Sample> counters = new SparseArray<>();
    public final long threadId;
    public int frameCount;
    public long lastSecond;

    public FrameStats(){
        threadId = Thread.currentThread().getId();
    }

    public void logDefault(@NonNull String tag, @NonNull String name) {
        logStats(tag, name);
    }

    public void recordSample(int key, long nanos){
        if (!FlagStore.isEnabled()){
            return;
        }
        checkThread();
        Sample sample = counters.get(key);
        if(sample == null){
            sample = new Sample();
            counters.put(key, sample);
        }
        sample.count++;
        sample.total += nanos;
        // Zero means unset for min and max, so the first sample fills both; samples 2000000 then
        // 4000000 give min 2000000, max 4000000 and avg 3000000.
        sample.min = sample.min == 0 ? nanos : Math.min(sample.min, nanos);
        sample.max = sample.max != 0 ? Math.max(sample.max, nanos) : nanos;
    }

    public void logStats(@NonNull String TAG, @NonNull String name, @NonNull String... labels){
        if (!FlagStore.isEnabled()){
            return;
        }
        checkThread();
        long realNanos = SystemClock.elapsedRealtimeNanos();
        frameCount++;
        long currentSecond = realNanos / TimeUnit.SECONDS.toNanos(1L);
        if (currentSecond != lastSecond) {
            // lastSecond starts at 0, so the first call after construction only starts the window
            // without logging.
            if (lastSecond > 0) {
                Logger.tag(TAG).log(name + ".FPS = " + frameCount);
                for (int i = 0; i < labels.length; i++) {
                    Sample sample = counters.get(i);
                    if (sample != null) {
                        // Any stored sample has a count of at least 1, so this division never
                        // divides by zero.
                        long avg = sample.total / sample.count;
                        Logger.tag(TAG).log("  " + name + "." + labels[i]
                                + " avg=" + formatNanosAsMillis(avg)
                                + "ms (min=" + formatNanosAsMillis(sample.min)
                                + " max=" + formatNanosAsMillis(sample.max) + ")");
                    }
                }
            }
            counters.clear();
            frameCount = 0;
            lastSecond = currentSecond;
        }
    }

    public static String formatNanosAsMillis(long nanos) {
        // Divides by one million nanoseconds and keeps two decimals with a dot, so 1500000 becomes
        // 1.50.
        double millis = nanos / (double) TimeUnit.MILLISECONDS.toNanos(1L);
        return String.format(Locale.ENGLISH, "%.2f", millis);
    }

    public final void checkThread(){
        if( Thread.currentThread().getId() != threadId){
            throw new RuntimeException("Wrong Thread !!!");
        }
    }

    public static class Sample {
        public int count;
        public long total;
        public long min;
        public long max;
    }
}
