/*
 * Scroll listener for EffectsCarouselView that enlarges the item nearest the snap point and
 * reports that item once it is exactly centered. The dimensions are read once in the constructor.
 * On each scroll, the horizontal distance from the snap helper sets the scale, and a change of
 * centered position calls back into the carousel.
 */
package com.fenriro.fes.room.sdk.widget.carousel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.Dimens;
import app.ui.util.ContextExtKt;

import kotlin.jvm.internal.Intrinsics;

public final class ScaleScrollListener extends RecyclerView.OnScrollListener {
    public final Context context;
    public final EffectsCarouselView carousel;
    public final int itemWidth;
    public final int itemSpacing;
    public final int minWidth;
    public final int centerOffset;
    public final float scaleRatio;
    /**
     * Starts at -1 so the first item centered is reported; after that, the same position is not
     * reported again until another one has been centered.
     */
    public int lastCenteredPosition;

    // Scales the snapped item by how close it is to the center and reports it once it is centered.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View centeredView = EffectsCarouselView.snapHelperOf(this.carousel).findSnapView(layoutManager);
            if (centeredView != null) {
                int distanceFromCenter = EffectsCarouselView.snapHelperOf(this.carousel).calculateDistanceToFinalSnap(layoutManager, centeredView)[0];
                // Gives 1 at the center, 0 at centerOffset away and a negative value beyond it:
                // with centerOffset 60 and a distance of 30, the ratio is 0.5, and a scaleRatio of
                // 1.5 then gives a scale of 1.25.
                float proximityRatio = ((float) this.centerOffset - (float) Math.abs(distanceFromCenter)) / (float) this.centerOffset;
                float scale = 1.0F + (this.scaleRatio - 1.0F) * proximityRatio;
                centeredView.setScaleX(scale);
                centeredView.setScaleY(scale);
                int centeredPosition = layoutManager.getPosition(centeredView);
                // The distance is an int, so this tests for exactly zero.
                if (!(Math.abs(distanceFromCenter) > 0.01D) && centeredPosition != this.lastCenteredPosition) {
                    this.lastCenteredPosition = centeredPosition;
                    EffectsCarouselView.selectEffectAt(this.carousel, centeredPosition);
                }

            }
        }
    }

    public ScaleScrollListener(Context context, EffectsCarouselView carousel) {
        this.context = context;
        this.carousel = carousel;
        this.itemWidth = ContextExtKt.dimenPx(this.context, Dimens.itemWidth);
        this.itemSpacing = ContextExtKt.dimenPx(this.context, Dimens.itemSpacing);
        this.minWidth = ContextExtKt.dimenPx(this.context, Dimens.minWidth);
        // Each half is divided as an int before adding, so odd sizes lose their remainder; a zero
        // result would make proximityRatio divide by zero, giving Infinity or NaN rather than an
        // exception.
        this.centerOffset = this.itemWidth / 2 + this.itemSpacing / 2;
        this.scaleRatio = (float) this.minWidth / (float) this.itemSpacing;
        this.lastCenteredPosition = -1;
    }
}
