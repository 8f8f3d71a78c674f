package app.ui.util;

import android.os.SystemClock;
import android.view.View;

import u.b0.b.l_2;
import u.b0.c.m_2;
import u.u_2;

/**
 * Runs the action at most once per interval. elapsedRealtime is not affected when the wall clock
 * changes.
 */
public final class SafeClickListener implements View.OnClickListener {
    public final l_2<View, u_2> action;
    public int intervalMs;
    public long lastClickTime;

    public SafeClickListener(int intervalMs, l_2<? super View, u_2> onSafeClick) {
        m_2.e(onSafeClick, "onSafeCLick");
        this.intervalMs = intervalMs;
        this.action = (l_2<View, u_2>) onSafeClick;
    }

    @Override
    public void onClick(View view) {
        m_2.e(view, "v");
        // Ignore clicks that come sooner than the interval after the last accepted one.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.intervalMs) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.action.j(view);
    }
}
