/*
 * An abstract adapter over ItemViewHolder rows; its nested Selection throws NullPointerException
 * from setSelected.
 */
package ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public class Selection {

        public void setSelected(boolean selected) {
            throw null;
        }
    }

    public abstract boolean isSelectable();
}
