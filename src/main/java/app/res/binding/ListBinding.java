/*
 * Inflates the carousel list layout into a parent and binds its exit button and recycler view by
 * id; bind checks three ids in order and throws on the first missing one.
 */
package app.res.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.permissions.ViewIds;
import app.permissions.ResLayouts;

public final class ListBinding {
    @NonNull
    public final AppCompatImageView effectsCarouselExitButton;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Only the exit button and recycler view are kept; rootView and secondImage are accepted but
     * not stored.
     */
    public ListBinding(@NonNull View rootView, @NonNull AppCompatImageView firstImage,
    @NonNull RecyclerView recyclerView, @NonNull AppCompatImageView secondImage) {
        this.effectsCarouselExitButton = firstImage;
        this.recyclerView = recyclerView;
    }

    // The layout is inflated straight into the parent, so the parent is bound
    @NonNull
    public static ListBinding inflate(
        @NonNull LayoutInflater inflater,
        @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches to parent because parent is non-null; bind then
        // searches parent's subtree for the ids.
        inflater.inflate(ResLayouts.list, parent);
        return bind(parent);
    }

    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ViewIds.effectsCarouselExitButton;
            AppCompatImageView firstImage = rootView.findViewById(id);
            if (firstImage == null) {
                break missingId;
            }

            id = ViewIds.effectsCarouselRecycler;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // The frame view must exist even though the binding does not keep it; a layout lacking
            // it still fails here.
            id = ViewIds.effectsCarouselFrame;
            AppCompatImageView secondImage = rootView.findViewById(id);
            if (secondImage == null) {
                break missingId;
            }

            return new ListBinding(rootView, firstImage, recyclerView, secondImage);
        }
        // id still holds the lookup that failed, so its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
