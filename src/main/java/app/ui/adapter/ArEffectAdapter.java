package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.model.ArEffect;
import app.permissions.ResIdsTwo;
import app.res.binding.ItemImageBinding;

import f.r.d.n_2;

import u.b0.c.m_2;

/**
 * Lists effects; updates are diffed with the shared callback from ArEffectDiffCallbackHolder.
 */
public final class ArEffectAdapter extends n_2<ArEffect, ArEffectAdapter.ViewHolder> {

    public static final class ViewHolder extends RecyclerView.e0 {
        public final ItemImageBinding binding;

        public ViewHolder(ItemImageBinding itemImageBinding) {
            super(itemImageBinding.getRoot());
            m_2.e(itemImageBinding, "binding");
            this.binding = itemImageBinding;
        }

        public final void bind(ArEffect arEffect) {
            m_2.e(arEffect, "data");
            // Effects without a preview show the ResIdsTwo.first drawable instead.
            if (arEffect.getPreview() == null) {
                this.binding.imageView.setImageResource(ResIdsTwo.first);
            } else {
                this.binding.imageView.setImageBitmap(arEffect.getPreview());
            }
        }
    }

    public ArEffectAdapter() {
        super(ArEffectDiffCallbackHolder.getDiffCallback());
    }

    public final ArEffect getItem(int position) {
        ArEffect item = B(position);
        m_2.d(item, "getItem(position)");
        return item;
    }

    @Override
    public int e() {
        return A().size();
    }

    @Override
    public void p(ViewHolder viewHolder, int position) {
        m_2.e(viewHolder, "holder");
        ArEffect item = B(position);
        m_2.d(item, "getItem(position)");
        viewHolder.bind(item);
    }

    @Override
    public ViewHolder r(ViewGroup viewGroup, int viewType) {
        m_2.e(viewGroup, "parent");
        // attachToParent is false because RecyclerView attaches holder views itself.
        ItemImageBinding inflate = ItemImageBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        m_2.d(inflate, "inflate(LayoutInflater.from(parent.context), parent, false)");
        return new ViewHolder(inflate);
    }
}
