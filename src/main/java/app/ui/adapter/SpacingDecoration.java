package app.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import u.b0.c.m_2;

/**
 * Gives every item the same insets. Half the spacing goes on each side, so neighbouring items end
 * up a full spacing apart.
 */
public final class SpacingDecoration extends RecyclerView.o_2 {
    public final int bottom;
    public final int side;
    public final int top;

    public SpacingDecoration(int spacing, int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
        // Integer halving: a spacing of 24 gives 12 per side, while 25 also gives 12, or 24
        // between items.
        this.side = spacing / 2;
    }

    @Override
    public void e(Rect rect, View view, RecyclerView recyclerView, RecyclerView.b0 state) {
        m_2.e(rect, "outRect");
        m_2.e(view, "view");
        m_2.e(recyclerView, "parent");
        m_2.e(state, "state");
        rect.top = this.top;
        rect.bottom = this.bottom;
        int side = this.side;
        rect.right = side;
        rect.left = side;
    }
}
