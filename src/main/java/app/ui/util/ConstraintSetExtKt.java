package app.ui.util;

import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import f.g.c.d_2;

import u.b0.c.m_2;

public final class ConstraintSetExtKt {
    /**
     * The transition must begin before set.c runs so it captures the old layout. With animate
     * false, the change applies at once.
     */
    public static final void applyTransition(d_2 set, ConstraintLayout constraintLayout, boolean animate) {
        m_2.e(set, "<this>");
        if (animate) {
            TransitionManager.beginDelayedTransition(constraintLayout);
        }
        set.c(constraintLayout);
    }

    /**
     * Both ids get the same n and i calls. firstId is tied to startTargetId, secondId to
     * endTargetId, and each view to the other in both directions.
     */
    public static final void constrainAround(d_2 set, int firstId, int secondId, int startTargetId, int endTargetId) {
        m_2.e(set, "<this>");
        set.n(firstId, 0);
        set.n(secondId, 0);
        set.i(firstId, 1, startTargetId, 1);
        set.i(firstId, 2, secondId, 1);
        set.i(secondId, 2, endTargetId, 2);
        set.i(secondId, 1, firstId, 2);
    }

    public static final void constrainBottomTo(d_2 set, int viewId, int targetId) {
        m_2.e(set, "<this>");
        set.i(viewId, 4, targetId, 4);
    }

    /**
     * Uses targetId as both the start and the end target.
     */
    public static final void constrainSides(d_2 set, int firstId, int secondId, int targetId) {
        m_2.e(set, "<this>");
        constrainAround(set, firstId, secondId, targetId, targetId);
    }

    public static final void constrainStartEnd(d_2 set, int viewId, int startTargetId, int endTargetId) {
        m_2.e(set, "<this>");
        set.n(viewId, 0);
        set.i(viewId, 1, startTargetId, 1);
        set.i(viewId, 2, endTargetId, 2);
    }

    public static final void constrainTopTo(d_2 set, int viewId, int targetId) {
        m_2.e(set, "<this>");
        set.i(viewId, 3, targetId, 3);
    }

    /**
     * Mirrors constrainAround for two ids, using k instead of n and linking topId and bottomId to
     * each other both ways.
     */
    public static final void linkVertically(d_2 set, int topId, int bottomId) {
        m_2.e(set, "<this>");
        set.k(topId, 0);
        set.k(bottomId, 0);
        set.i(topId, 4, bottomId, 3);
        set.i(bottomId, 3, topId, 4);
    }

    /**
     * Delegates in order to matchStart, constrainTopTo and constrainBottomTo with the same target.
     */
    public static final void matchAllSides(d_2 set, int viewId, int targetId) {
        m_2.e(set, "<this>");
        matchStart(set, viewId, targetId);
        constrainTopTo(set, viewId, targetId);
        constrainBottomTo(set, viewId, targetId);
    }

    public static final void matchStart(d_2 set, int viewId, int targetId) {
        m_2.e(set, "<this>");
        constrainStartEnd(set, viewId, targetId, targetId);
    }

    public static final void setAlpha(d_2 set, int viewId, float alpha) {
        m_2.e(set, "<this>");
        set.l(viewId, alpha);
    }

    public static final void setElevation(d_2 set, int viewId, float elevation) {
        m_2.e(set, "<this>");
        set.m(viewId, elevation);
    }
}
