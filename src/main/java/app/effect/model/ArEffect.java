/*
 * ArEffect is an immutable value that holds an effect name and an optional preview bitmap, and
 * either one may be null. equals, hashCode and toString all cover both fields, so two effects
 * match only when their names and their previews are both equal.
 */
package app.effect.model;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ArEffect {
    public final String name;
    public final Bitmap preview;

    /**
     * Passes mask 3, which sets bits 1 and 2, so both the name and the preview start as null.
     */
    public ArEffect() {
        this(null, null, 3, null);
    }

    public ArEffect(String name, Bitmap bitmap) {
        this.name = name;
        this.preview = bitmap;
    }

    public final String getName() {
        return this.name;
    }

    public final Bitmap getPreview() {
        return this.preview;
    }

    // Each set bit in the mask replaces the matching argument with null.
    public ArEffect(String name, Bitmap bitmap, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : bitmap);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ArEffect)) {
            return false;
        }
        ArEffect arEffect = (ArEffect) other;
        // Intrinsics.areEqual treats two nulls as equal, so two effects with no name can still
        // match.
        if (!Intrinsics.areEqual(this.name, arEffect.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.preview, arEffect.preview);
    }

    @Override
    public int hashCode() {
        String name = this.name;
        // A null field hashes as 0. For example, an effect with no name and no preview hashes to
        // 0*31+0 = 0.
        int hashCode = (name != null ? name.hashCode() : 0) * 31;
        Bitmap bitmap = this.preview;
        return hashCode + (bitmap != null ? bitmap.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ArEffect(name=" + this.name + ", preview=" + this.preview + ')';
    }
}
