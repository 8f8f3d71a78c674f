/*
 * Binds a layout whose root is a single RoundedImageView, exposing that one view as both root and
 * imageView.
 */
package app.res.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.fes.room.sdk.widget.RoundedImageView;

import app.permissions.ResLayouts;

public final class ItemImageBinding {
    @NonNull
    public final RoundedImageView root;

    @NonNull
    public final RoundedImageView imageView;

    public ItemImageBinding(@NonNull RoundedImageView root, @NonNull RoundedImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    @NonNull
    public RoundedImageView getRoot() {
        return root;
    }

    @NonNull
    public static ItemImageBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Inflates without attaching so the view can be added manually below; parent must be
        // non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(ResLayouts.itemImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root view is the image itself, so both fields hold the same object; a root of
        // another type makes the cast throw.
        RoundedImageView imageView = (RoundedImageView) rootView;

        return new ItemImageBinding((RoundedImageView) rootView, imageView);
    }
}
