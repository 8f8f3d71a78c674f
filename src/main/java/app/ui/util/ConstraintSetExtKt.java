/*
 * Helpers that edit a ConstraintSet: they connect view ids, set widths or heights to
 * MATCH_CONSTRAINT, and change alpha and elevation. Another helper applies the set to a layout,
 * with an optional transition. The edits change only the set, and nothing on screen moves until
 * applyTransition calls applyTo. Some helpers build on others: constrainSides and matchStart
 * delegate to the forms that take two targets, and matchAllSides combines matchStart with the top
 * and bottom helpers. Sides are given as LEFT and RIGHT, which do not flip for right-to-left
 * layouts.
 */
package app.ui.util;

import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.jvm.internal.Intrinsics;

public final class ConstraintSetExtKt {
    /**
     * The transition must begin before applyTo runs so it captures the old layout. With animate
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
     * Both ids get the same constrainWidth and connect calls. firstId is tied to startTargetId,
     * secondId to endTargetId, and each view to the other in both directions.
     */
    public static final void constrainAround(ConstraintSet set, int firstId, int secondId, int startTargetId, int endTargetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.constrainWidth(firstId, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainWidth(secondId, ConstraintSet.MATCH_CONSTRAINT);
        // Together these four connects form a horizontal chain between the two targets, and the
        // chain decides each view's width.
        set.connect(firstId, ConstraintSet.LEFT, startTargetId, ConstraintSet.LEFT);
        set.connect(firstId, ConstraintSet.RIGHT, secondId, ConstraintSet.LEFT);
        set.connect(secondId, ConstraintSet.RIGHT, endTargetId, ConstraintSet.RIGHT);
        set.connect(secondId, ConstraintSet.LEFT, firstId, ConstraintSet.RIGHT);
    }

    /**
     * Ties only the bottom edges; the view's top is left as the set already has it.
     */
    public static final void constrainBottomTo(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.connect(viewId, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM);
    }

    /**
     * For example, constrainSides(set, a, b, parent) places a and b side by side across the
     * parent. a meets the parent's left edge and b meets the parent's right edge.
     */
    public static final void constrainSides(ConstraintSet set, int firstId, int secondId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        constrainAround(set, firstId, secondId, targetId, targetId);
    }

    public static final void constrainStartEnd(ConstraintSet set, int viewId, int startTargetId, int endTargetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // MATCH_CONSTRAINT makes the width fill the span between the two targets' edges.
        set.constrainWidth(viewId, ConstraintSet.MATCH_CONSTRAINT);
        set.connect(viewId, ConstraintSet.LEFT, startTargetId, ConstraintSet.LEFT);
        set.connect(viewId, ConstraintSet.RIGHT, endTargetId, ConstraintSet.RIGHT);
    }

    public static final void constrainTopTo(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.connect(viewId, ConstraintSet.TOP, targetId, ConstraintSet.TOP);
    }

    /**
     * Mirrors constrainAround for two ids, using constrainHeight instead of constrainWidth and
     * linking topId and bottomId to each other both ways.
     */
    public static final void linkVertically(ConstraintSet set, int topId, int bottomId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        set.constrainHeight(topId, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(bottomId, ConstraintSet.MATCH_CONSTRAINT);
        // No outer edges are set here, so topId's top and bottomId's bottom must come from other
        // calls.
        set.connect(topId, ConstraintSet.BOTTOM, bottomId, ConstraintSet.TOP);
        set.connect(bottomId, ConstraintSet.TOP, topId, ConstraintSet.BOTTOM);
    }

    /**
     * Constrains all four sides to targetId. The width becomes MATCH_CONSTRAINT, and the height is
     * left as the set already has it.
     */
    public static final void matchAllSides(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        matchStart(set, viewId, targetId);
        constrainTopTo(set, viewId, targetId);
        constrainBottomTo(set, viewId, targetId);
    }

    public static final void matchStart(ConstraintSet set, int viewId, int targetId) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // Pins both the left and right edges to targetId and stretches the width between them.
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
