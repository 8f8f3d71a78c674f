/*
 * Snaps a horizontal RecyclerView so that the child nearest the layout's horizontal center ends up
 * centered. findSnapView picks that child by comparing each child's center with the layout center,
 * and calculateDistanceToFinalSnap returns only an x offset. LinearSnapHelper still snaps after a
 * fling, and a scroll listener added in attachToRecyclerView also smooth-scrolls to the center
 * child when scrolling goes idle. The OrientationHelper is cached and rebuilt whenever a different
 * layout manager is passed in.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ArEffectSnapHelper extends LinearSnapHelper {
    /**
     * Horizontal helper cached for the last layout manager seen. getHelper replaces it when a
     * different layout manager is passed.
     */
    public OrientationHelper helper;
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set when a snap starts and cleared by the next non-idle state, so two idle states in a
        // row start only one snap.
        public boolean snapping;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            // Snap on the first idle state after a scroll; the idle state that ends the snap itself is skipped.
            boolean snapNow = newState == RecyclerView.SCROLL_STATE_IDLE;
            if (!snapNow || this.snapping) {
                snapNow = false;
            } else {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                ArEffectSnapHelper snapHelper = ArEffectSnapHelper.this;
                View snapView = snapHelper.findSnapView(layoutManager);
                if (snapView != null) {
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);
                    // Only the x distance can be nonzero, because calculateDistanceToFinalSnap
                    // returns {dx, 0}.
                    recyclerView.smoothScrollBy(distance[0], distance[1]);
                }
            }
            this.snapping = snapNow;
        }
    };

    public final int distanceToCenter(View view, RecyclerView.LayoutManager layoutManager) {
        // For example, a child at x=300 with width 200 has its center at 400. With a layout center
        // of 540 the result is -140, and smoothScrollBy uses that to scroll 140 px toward the
        // start.
        return ((int) (view.getX() + (view.getWidth() / 2))) - getCenter(layoutManager);
    }

    public final View findCenterView(RecyclerView.LayoutManager layoutManager) {
        // Returns null when no children are attached. Otherwise it returns the child whose center
        // is closest, and on a tie the earliest child wins, because only a strictly smaller
        // distance replaces the current choice.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        int center = getCenter(layoutManager);
        float closestDistance = Float.MAX_VALUE;
        View view = null;
        for (int index = 0; index < childCount; index++) {
            View child = layoutManager.getChildAt(index);
            if (child != null) {
                float abs = Math.abs((child.getX() + (child.getWidth() / 2)) - center);
                if (abs < closestDistance) {
                    view = child;
                    closestDistance = abs;
                }
            }
        }
        return view;
    }

    private final OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper current = this.helper;
        if (current != null) {
            Intrinsics.checkNotNull(current);
            if (current.getLayoutManager() != layoutManager) {
                this.helper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
        } else {
            this.helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        OrientationHelper result = this.helper;
        Intrinsics.checkNotNull(result);
        return result;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // A null recyclerView only reaches the base class, and no listener is added.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(this.scrollListener);
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View view) {
        Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
        Intrinsics.checkNotNullParameter(view, "targetView");
        return new int[]{distanceToCenter(view, layoutManager), 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
        return findCenterView(layoutManager);
    }

    public final int getCenter(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper = getHelper(layoutManager);
        // With clipToPadding, the center is the midpoint of the padded area; without it, the
        // center is half of the end coordinate. For example, a start padding of 40 and a total
        // space of 1000 give a center of 40 + 500 = 540.
        return layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + (helper.getTotalSpace() / 2) : helper.getEnd() / 2;
    }
}
