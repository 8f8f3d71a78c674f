/*
 * Shows a list of ArEffect items in a RecyclerView with one image cell per effect. ListAdapter
 * keeps the current list and uses the shared diff callback to work out what changed when a new
 * list is submitted. onCreateViewHolder inflates one item binding per cell. onBindViewHolder
 * passes the effect at a position to its holder, which draws either the preview bitmap or a
 * placeholder.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.model.ArEffect;
import app.permissions.DrawableIds;
import app.res.binding.ItemImageBinding;

import androidx.recyclerview.widget.ListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ArEffectAdapter extends ListAdapter<ArEffect, ArEffectAdapter.ViewHolder> {

    /**
     * Keeps the inflated binding so that bind can reach the image view without looking it up
     * again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ItemImageBinding binding;

        public ViewHolder(ItemImageBinding itemImageBinding) {
            // super runs first and reads getRoot, so a null binding fails there before the
            // explicit check is reached.
            super(itemImageBinding.getRoot());
            Intrinsics.checkNotNullParameter(itemImageBinding, "binding");
            this.binding = itemImageBinding;
        }

        public final void bind(ArEffect arEffect) {
            Intrinsics.checkNotNullParameter(arEffect, "data");
            // Effects without a preview show the placeholder drawable instead.
            if (arEffect.getPreview() == null) {
                this.binding.imageView.setImageResource(DrawableIds.effectPlaceholder);
            } else {
                this.binding.imageView.setImageBitmap(arEffect.getPreview());
            }
        }
    }

    public ArEffectAdapter() {
        super(ArEffectDiffCallbackHolder.getDiffCallback());
    }

    /**
     * Narrows ListAdapter.getItem to a non-null ArEffect. The check throws if the list holds null
     * at that position.
     */
    public final ArEffect getItem(int position) {
        ArEffect item = super.getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        return item;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list that ListAdapter last applied, so it changes only once a
        // submitted list has been diffed in.
        return getCurrentList().size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        ArEffect item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        viewHolder.bind(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        ItemImageBinding inflate = ItemImageBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(LayoutInflater.from(parent.context), parent, false)");
        return new ViewHolder(inflate);
    }
}
