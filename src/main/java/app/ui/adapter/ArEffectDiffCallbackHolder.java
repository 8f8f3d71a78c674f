/*
 * Holds one shared DiffUtil callback that every ArEffect list uses.
 */
package app.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import app.effect.model.ArEffect;

import kotlin.jvm.internal.Intrinsics;

public final class ArEffectDiffCallbackHolder {
    /**
     * Both the identity check and the contents check use full equality of name and preview. As a
     * result, an effect whose preview changes is treated as removed and re-added, not updated in
     * place.
     */
    public static final DiffUtil.ItemCallback<ArEffect> diffCallback = new DiffUtil.ItemCallback<ArEffect>() {
        @Override
        public boolean areItemsTheSame(ArEffect oldItem, ArEffect newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(ArEffect oldItem, ArEffect newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }
    };

    public static final DiffUtil.ItemCallback<ArEffect> getDiffCallback() {
        return diffCallback;
    }
}
