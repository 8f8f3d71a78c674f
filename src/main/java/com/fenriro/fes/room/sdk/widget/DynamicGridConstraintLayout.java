/*
 * Lays out its children in a two-column grid with a ConstraintSet and re-runs that layout whenever
 * a child is added or removed. The hierarchy listener set in the constructor calls
 * applyGridConstraints. That method reads the child ids in child order, builds a fresh set based
 * on the child count and hands it to applyTransition. Child order therefore decides placement:
 * indices 0-1, 2-3 and so on form rows, and an odd last child sits alone on the bottom row.
 */
package com.fenriro.fes.room.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewGroupKt;

import java.util.List;

import app.ui.util.ConstraintSetExtKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.sequences.SequencesKt;

public final class DynamicGridConstraintLayout extends ConstraintLayout {
    public DynamicGridConstraintLayout(Context context, AttributeSet attrs) {
        // Mask 4 marks only defStyleAttr as omitted, so this resolves to the three-argument
        // constructor with defStyleAttr 0.
        this(context, attrs, 0, 4, null);
    }

    public DynamicGridConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener is installed here, so each add or remove of a direct child rebuilds the
        // grid; a later call to setOnHierarchyChangeListener would replace it and stop that.
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                applyGridConstraints();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                applyGridConstraints();
            }
        });
    }

    // Default-arguments constructor: set bits in mask mark the omitted arguments.
    public DynamicGridConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // Rebuilds the constraints so that the children are arranged in rows of two.
    public final void applyGridConstraints() {
        ConstraintSet constraintSet = new ConstraintSet();
        // Ids are taken in child order through ViewIdExtractor; a ConstraintSet keys constraints
        // by view id, so children that share an id cannot be placed separately.
        List<Integer> childIds = SequencesKt.toList(SequencesKt.map(ViewGroupKt.getChildren(this), ViewIdExtractor.INSTANCE));
        // Zero children leave the set empty, one child is matched to all sides of this layout, two
        // are linked one above the other, and three or more go to the row loop.
        switch (getChildCount()) {
            case 0: {
                break;
            }
            case 1: {
                ConstraintSetExtKt.matchAllSides(constraintSet, childIds.get(0), this.getId());
                break;
            }
            case 2: {
                int top = childIds.get(0);
                int bottom = childIds.get(1);
                ConstraintSetExtKt.linkVertically(constraintSet, top, bottom);
                ConstraintSetExtKt.constrainTopTo(constraintSet, top, this.getId());
                ConstraintSetExtKt.constrainTopTo(constraintSet, top, this.getId());
                ConstraintSetExtKt.constrainBottomTo(constraintSet, bottom, this.getId());
                ConstraintSetExtKt.matchStart(constraintSet, top, this.getId());
                ConstraintSetExtKt.matchStart(constraintSet, bottom, this.getId());
                ConstraintSetExtKt.setAlpha(constraintSet, top, 0.5f);
                ConstraintSetExtKt.setAlpha(constraintSet, bottom, 0.5f);
                break;
            }
            default: {
                int firstViewId = childIds.get(0);
                // Rounds up for an odd count: 5 children give (5 + 1) / 2 = 3 rows, so rowAlpha is
                // 1/3; 4 children give 2 rows and a rowAlpha of 0.5.
                int rowCount = (getChildCount() + 1) / 2;
                float rowAlpha = 1.0f / rowCount;
                // Indices 0 and 1 form the first row: both are constrained to the top of this
                // layout and tied to each other through constrainSides.
                ConstraintSetExtKt.constrainTopTo(constraintSet, firstViewId, this.getId());
                ConstraintSetExtKt.setAlpha(constraintSet, firstViewId, rowAlpha);
                ConstraintSetExtKt.constrainTopTo(constraintSet, childIds.get(1), this.getId());
                ConstraintSetExtKt.setAlpha(constraintSet, childIds.get(1), rowAlpha);
                ConstraintSetExtKt.constrainSides(constraintSet, firstViewId, childIds.get(1), this.getId());
                // idx points at the first child of the row being placed, and indices idx - 2 and
                // idx - 1 are the row above it.
                int idx = 2;

                // A do-while works here because this branch only runs with three or more children,
                // so idx 2 is a valid index on the first pass.
                do {

                    int step;
                    // A full row needs two children left: with 4 children, idx 2 leaves 2, so
                    // children 2 and 3 hang under 0 and 1 and idx jumps to 4; with 3 children, idx
                    // 2 leaves 1, so the else branch runs.
                    if (this.getChildCount() - idx > 1 && this.getChildCount() > 3) {
                        step = 2;
                        ConstraintSetExtKt.linkVertically(constraintSet, childIds.get(idx - 2), childIds.get(idx));
                        ConstraintSetExtKt.setAlpha(constraintSet, childIds.get(idx - 2), rowAlpha);
                        ConstraintSetExtKt.linkVertically(constraintSet, childIds.get(idx - 1), childIds.get(idx + 1));
                        ConstraintSetExtKt.setAlpha(constraintSet, childIds.get(idx - 1), rowAlpha);
                        ConstraintSetExtKt.constrainSides(constraintSet, childIds.get(idx), childIds.get(idx + 1), this.getId());
                    } else {
                        // A lone last child goes under both children of the row above, which end
                        // at its top, gets elevation 0.5 and advances idx by one.
                        step = 1;
                        ConstraintSetExtKt.linkVertically(constraintSet, childIds.get(idx - 2), childIds.get(idx));
                        ConstraintSetExtKt.linkVertically(constraintSet, childIds.get(idx - 1), childIds.get(idx));
                        ConstraintSetExtKt.setAlpha(constraintSet, childIds.get(idx - 2), rowAlpha);
                        ConstraintSetExtKt.setElevation(constraintSet, childIds.get(idx), 0.5f);
                        ConstraintSetExtKt.setAlpha(constraintSet, childIds.get(idx - 1), rowAlpha);
                    }

                    // The loop ends once idx reaches the child count, and a lone child always ends
                    // it because it is the last index.
                    idx = idx + step;
                } while (idx < this.getChildCount());

                // With an even count the bottom row holds two children, so the second-to-last
                // child is also pinned to the bottom of this layout.
                if (this.getChildCount() % 2 == 0) {
                    ConstraintSetExtKt.constrainBottomTo(constraintSet, childIds.get(this.getChildCount() - 2), this.getId());
                }

                ConstraintSetExtKt.constrainBottomTo(constraintSet, childIds.get(this.getChildCount() - 1), this.getId());
                // With an odd count the last child is alone on its row and is also matched to this
                // layout's start.
                if (this.getChildCount() % 2 != 0) {
                    ConstraintSetExtKt.matchStart(constraintSet, childIds.get(this.getChildCount() - 1), this.getId());
                }
            }
        }

        // The set is built from nothing on every call, so only the constraints written above are
        // in it when it is passed to applyTransition.
        ConstraintSetExtKt.applyTransition(constraintSet, this, true);
    }

    /**
     * Static entry point that re-runs the grid layout for the given layout.
     */
    public static final void onHierarchyChanged(DynamicGridConstraintLayout layout) {
        layout.applyGridConstraints();
    }
}
