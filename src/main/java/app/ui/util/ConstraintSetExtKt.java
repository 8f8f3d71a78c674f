package app.ui.util;

import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.jvm.internal.Intrinsics;

public final class ConstraintSetExtKt {
    /**
     * The transition must begin before set.c runs so it captures the old layout. With animate
     * false, the change applies at once.
     */
    public static final void applyTransition(ConstraintSet set, ConstraintLayout constraintLayout, boolean animate) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        if (animate) {
            TransitionManager.beginDelayedTransition(constraintLayout);
        }
        set.applyTo(constraintLayout);
    }

    /**
     * Both ids get the same n and i calls. firstId is tied to startTargetId, secondId to
     * endTargetId, and each view to the other in both directions.
     */
    public static final void constrainAround(ConstraintSet set, int firstId, int secondId, int startTargetId, int endTargetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.constrainWidth(firstId, 0);
        set.constrainWidth(secondId, 0);
        set.connect(firstId, 1, startTargetId, 1);
        set.connect(firstId, 2, secondId, 1);
        set.connect(secondId, 2, endTargetId, 2);
        set.connect(secondId, 1, firstId, 2);
    }

    public static final void constrainBottomTo(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.connect(viewId, 4, targetId, 4);
    }

    /**
     * Uses targetId as both the start and the end target.
     */
    public static final void constrainSides(ConstraintSet set, int firstId, int secondId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        constrainAround(set, firstId, secondId, targetId, targetId);
    }

    public static final void constrainStartEnd(ConstraintSet set, int viewId, int startTargetId, int endTargetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.constrainWidth(viewId, 0);
        set.connect(viewId, 1, startTargetId, 1);
        set.connect(viewId, 2, endTargetId, 2);
    }

    public static final void constrainTopTo(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.connect(viewId, 3, targetId, 3);
    }

    /**
     * Mirrors constrainAround for two ids, using k instead of n and linking topId and bottomId to
     * each other both ways.
     */
    public static final void linkVertically(ConstraintSet set, int topId, int bottomId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.constrainHeight(topId, 0);
        set.constrainHeight(bottomId, 0);
        set.connect(topId, 4, bottomId, 3);
        set.connect(bottomId, 3, topId, 4);
    }

    /**
     * Delegates in order to matchStart, constrainTopTo and constrainBottomTo with the same target.
     */
    public static final void matchAllSides(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        matchStart(set, viewId, targetId);
        constrainTopTo(set, viewId, targetId);
        constrainBottomTo(set, viewId, targetId);
    }

    public static final void matchStart(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        constrainStartEnd(set, viewId, targetId, targetId);
    }

    public static final void setAlpha(ConstraintSet set, int viewId, float alpha) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.setAlpha(viewId, alpha);
    }

    public static final void setElevation(ConstraintSet set, int viewId, float elevation) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.setElevation(viewId, elevation);
    }
}
