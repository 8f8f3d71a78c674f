/*
 * A view holder whose protected constructor passes null as its view and whose getContainer always
 * throws.
 */
package ui.adapter;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    protected ItemViewHolder() {
        super(null);
    }

    public FrameLayout getContainer() {
        throw null;
    }

}
