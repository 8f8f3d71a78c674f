package app.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import u.b0.c.m_2;

/**
 * Adds edge padding only to the first and last items, so both can be centred in the parent.
 */
public final class SpacingItemDecoration extends RecyclerView.o_2 {
    public final int offset;

    public SpacingItemDecoration(int itemWidth, int margin, int parentWidth) {
        // Padding that lets the first and last items sit in the middle of the parent.
        this.offset = (parentWidth / 2) - (itemWidth / 2) - margin;
    }

    @Override
    public void e(Rect rect, View view, RecyclerView recyclerView, RecyclerView.b0 state) {
        m_2.e(rect, "outRect");
        m_2.e(view, "view");
        m_2.e(recyclerView, "parent");
        m_2.e(state, "state");
        int position = recyclerView.e0(view).k();
        if (position == 0) {
            rect.left = this.offset;
        }
        // A single item is both first and last, so it gets both offsets.
        if (position == state.b() - 1) {
            rect.right = this.offset;
        }
    }
}
