/*
 * Gives every item the same fixed top and bottom offsets and splits a horizontal spacing evenly
 * between its left and right sides.
 */
package app.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int bottom;
    public final int side;
    public final int top;

    public SpacingDecoration(int spacing, int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
        // Each side gets half, so two neighbors together add up to the full spacing. Integer
        // division drops a pixel on an odd spacing: 15 gives 7 per side and 14 between items.
        this.side = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        rect.top = this.top;
        rect.bottom = this.bottom;
        int side = this.side;
        rect.right = side;
        rect.left = side;
    }
}
