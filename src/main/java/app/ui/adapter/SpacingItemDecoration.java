/*
 * Adds a left offset to the first item and a right offset to the last item, so a horizontal list
 * can scroll its end items to the parent's center.
 */
package app.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int offset;

    /**
     * For example, parent 1080, item 200 and margin 10 give an offset of 540 - 100 - 10 = 430.
     */
    public SpacingItemDecoration(int itemWidth, int margin, int parentWidth) {
        // Padding that lets the first and last items sit in the middle of the parent.
        this.offset = (parentWidth / 2) - (itemWidth / 2) - margin;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        // getAdapterPosition returns NO_POSITION (-1) while an update is pending. That matches
        // neither case, so no offset is set.
        int position = recyclerView.getChildViewHolder(view).getAdapterPosition();
        if (position == 0) {
            rect.left = this.offset;
        }
        // A list with a single item gets both offsets.
        if (position == state.getItemCount() - 1) {
            rect.right = this.offset;
        }
    }
}
