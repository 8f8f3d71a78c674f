/*
 * Wraps a click action so that it runs at most once per interval. It times clicks with
 * elapsedRealtime, which keeps counting through deep sleep and does not change when the wall clock
 * is changed.
 */
package app.ui.util;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class SafeClickListener implements View.OnClickListener {
    public final Function1<View, Unit> action;
    public int intervalMs;
    /**
     * Starts at 0, so the first click passes once the device has been up longer than the interval.
     */
    public long lastClickTime;

    public SafeClickListener(int intervalMs, Function1<? super View, Unit> onSafeClick) {
        Intrinsics.checkNotNullParameter(onSafeClick, "onSafeCLick");
        this.intervalMs = intervalMs;
        this.action = (Function1<View, Unit>) onSafeClick;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        // Ignore clicks that come sooner than the interval after the last accepted one.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.intervalMs) {
            return;
        }
        // Only an accepted click resets the timer, and an ignored click does not extend the wait.
        // For example, with an interval of 500 and a click accepted at 1000, a click at 1400 is
        // ignored and a click at 1500 runs.
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.action.invoke(view);
    }
}
