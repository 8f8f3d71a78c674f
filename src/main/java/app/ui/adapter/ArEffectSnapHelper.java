package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import f.r.d.m_2;
import f.r.d.q_2;

/**
 * Centres the child closest to the horizontal centre after scrolling stops; only the x distance is
 * ever used.
 */
public final class ArEffectSnapHelper extends m_2 {
    public q_2 helper;
    public final RecyclerView.u_2 scrollListener = new RecyclerView.u_2() {
        public boolean snapping;

        @Override
        public void a(RecyclerView recyclerView, int newState) {
            u.b0.c.m_2.e(recyclerView, "recyclerView");
            // Snap on the first idle state after a scroll; the idle state that ends the snap itself is skipped.
            boolean snapNow = newState == 0;
            // snapping is true only right after this callback began a snap scroll. The next state
            // change clears it.
            if (!snapNow || this.snapping) {
                snapNow = false;
            } else {
                RecyclerView.p_2 layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    // Returns without touching the snapping flag.
                    return;
                }
                ArEffectSnapHelper snapHelper = ArEffectSnapHelper.this;
                View snapView = snapHelper.h(layoutManager);
                if (snapView != null) {
                    int[] distance = snapHelper.c(layoutManager, snapView);
                    recyclerView.l1(distance[0], distance[1]);
                }
            }
            this.snapping = snapNow;
        }
    };

    public final int distanceToCenter(View view, RecyclerView.p_2 layoutManager) {
        // Positive when the view's centre lies past the centre line. getX includes translation,
        // and the sum is truncated to int.
        return ((int) (view.getX() + (view.getWidth() / 2))) - getCenter(layoutManager);
    }

    public final View findCenterView(RecyclerView.p_2 layoutManager) {
        int childCount = layoutManager.J();
        if (childCount == 0) {
            return null;
        }
        int center = getCenter(layoutManager);
        float closestDistance = Float.MAX_VALUE;
        View view = null;
        for (int index = 0; index < childCount; index++) {
            View child = layoutManager.I(index);
            if (child != null) {
                // Strict less-than: on a tie, the earlier child stays selected.
                float abs = Math.abs((child.getX() + (child.getWidth() / 2)) - center);
                if (abs < closestDistance) {
                    view = child;
                    closestDistance = abs;
                }
            }
        }
        return view;
    }

    /**
     * Reuses the cached helper until a different layoutManager is passed.
     */
    private final q_2 getHelper(RecyclerView.p_2 layoutManager) {
        q_2 current = this.helper;
        if (current != null) {
            u.b0.c.m_2.c(current);
            if (current.k() != layoutManager) {
                this.helper = q_2.a(layoutManager);
            }
        } else {
            this.helper = q_2.a(layoutManager);
        }
        q_2 result = this.helper;
        u.b0.c.m_2.c(result);
        return result;
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);
        if (recyclerView != null) {
            recyclerView.k(this.scrollListener);
        }
    }

    @Override
    public int[] c(RecyclerView.p_2 layoutManager, View view) {
        u.b0.c.m_2.e(layoutManager, "layoutManager");
        u.b0.c.m_2.e(view, "targetView");
        // The vertical distance is always 0.
        return new int[]{distanceToCenter(view, layoutManager), 0};
    }

    @Override
    public View h(RecyclerView.p_2 layoutManager) {
        u.b0.c.m_2.e(layoutManager, "layoutManager");
        return findCenterView(layoutManager);
    }

    public final int getCenter(RecyclerView.p_2 layoutManager) {
        q_2 helper = getHelper(layoutManager);
        return layoutManager.M() ? helper.n() + (helper.o() / 2) : helper.h() / 2;
    }
}
