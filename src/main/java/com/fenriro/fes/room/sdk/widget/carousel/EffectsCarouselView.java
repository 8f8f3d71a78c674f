/*
 * Horizontal carousel of AR effects built from an inflated ListBinding. It holds a RecyclerView
 * fed by ArEffectAdapter, snapped by ArEffectSnapHelper and watched by ScaleScrollListener, plus
 * an exit button. The listener calls back through selectEffectAt when an item settles at the
 * center. onEffectSelected then looks that position up in the adapter and forwards the effect to
 * actionCallback, which also receives exit clicks. setEffects replaces the list and scrolls to the
 * requested position once the list is applied.
 */
package com.fenriro.fes.room.sdk.widget.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.Dimens;
import app.res.binding.ListBinding;
import app.effect.model.ArEffect;
import app.ui.adapter.ArEffectAdapter;
import app.ui.adapter.ArEffectSnapHelper;
import app.ui.adapter.SpacingDecoration;
import app.ui.adapter.SpacingItemDecoration;
import app.ui.util.ContextExtKt;
import app.ui.util.ViewExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EffectsCarouselView extends ConstraintLayout {
    public final ArEffectAdapter adapter;
    public final ArEffectSnapHelper snapHelper;
    public final ScaleScrollListener scrollListener;
    public final ListBinding binding;
    public ActionListener actionCallback;

    public EffectsCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.adapter = new ArEffectAdapter();
        this.snapHelper = new ArEffectSnapHelper();
        // The listener keeps this view so it can reach the snap helper and report selections; its
        // constructor reads only dimension resources, so it does not touch the binding yet.
        this.scrollListener = new ScaleScrollListener(context, this);

        ListBinding inflated = ListBinding.inflate(LayoutInflater.from(context), this);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflate(LayoutInflater.from(context), this)");
        this.binding = inflated;
        this.setClipChildren(false);
        // Must follow the binding assignment, since setupCarousel works on binding.recyclerView.
        this.setupCarousel();
        AppCompatImageView exitButton = binding.effectsCarouselExitButton;
        Intrinsics.checkNotNullExpressionValue(exitButton, "binding.effectsCarouselExitButton");
        // The callback is read on each click, so it can be set after construction, and clicks do
        // nothing while it is null; the trailing 1 marks the first optional argument, passed as
        // null, as omitted.
        ViewExtKt.setOnSafeClick$default(exitButton, null, new Function1() {
            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ActionListener callback = EffectsCarouselView.this.getActionCallback();
                if (callback != null) {
                    callback.onExitClicked();
                }

            }

            @Override
            public Object invoke(Object view) {
                this.invoke((View) view);
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    public EffectsCarouselView(Context context, AttributeSet attrs) {
        // Mask 4 marks only defStyleAttr as omitted, so it resolves to 0.
        this(context, attrs, 0, 4, null);
    }

    public final void setupCarousel() {
        this.setupItemDecorations();
        // Horizontal, and the layout is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.binding.recyclerView.setLayoutManager(layoutManager);
        // This is the snap helper that ScaleScrollListener queries through snapHelperOf to find
        // the centered item.
        this.snapHelper.attachToRecyclerView(this.binding.recyclerView);
        this.binding.recyclerView.addOnScrollListener(this.scrollListener);
        this.binding.recyclerView.setAdapter(this.adapter);
        // With no item animator, list updates apply without change animations.
        this.binding.recyclerView.setItemAnimator(null);
    }

    public final EffectsCarouselView.ActionListener getActionCallback() {
        return this.actionCallback;
    }

    public final void setActionCallback(EffectsCarouselView.ActionListener actionCallback) {
        this.actionCallback = actionCallback;
    }

    public final void setupItemDecorations() {
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        int itemWidth = ContextExtKt.dimenPx(context, Dimens.itemWidth);
        context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        int itemSpacing = ContextExtKt.dimenPx(context, Dimens.itemSpacing);
        // Takes the spacing, half the item width and the full display width from system resources,
        // which is the screen width rather than this view's width.
        SpacingItemDecoration carouselItemDecoration = new SpacingItemDecoration(itemSpacing, itemWidth / 2, Resources.getSystem().getDisplayMetrics().widthPixels);
        SpacingDecoration spacingDecoration = new SpacingDecoration(itemSpacing, 0, 0);
        this.binding.recyclerView.addItemDecoration(carouselItemDecoration);
        this.binding.recyclerView.addItemDecoration(spacingDecoration);
    }

    public final void onEffectSelected(int position) {
        // position is an adapter position as reported by ScaleScrollListener; the effect is looked
        // up even when no callback is set.
        ArEffect selectedEffect = this.adapter.getItem(position);
        ActionListener callback = this.actionCallback;
        if (callback != null) {
            callback.onEffectSelected(selectedEffect);
        }

    }

    /**
     * A selectedPosition of -1 means no scroll. The scroll is handed to submitList as a callback
     * and is not run directly here.
     */
    public final void setEffects(List<ArEffect> ars, int selectedPosition) {
        Intrinsics.checkNotNullParameter(ars, "ars");
        adapter.submitList(ars, () -> {
            if (selectedPosition != -1) {
                binding.recyclerView.scrollToPosition(selectedPosition);
            }
        });
    }

    // Default-arguments constructor: set bits in mask mark the omitted arguments.
    public EffectsCarouselView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker
            marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Static bridge that ScaleScrollListener uses to report a newly centered position.
     */
    public static final void selectEffectAt(EffectsCarouselView view, int position) {
        view.onEffectSelected(position);
    }

    /**
     * Static bridge that gives ScaleScrollListener access to the private snapping logic's helper.
     */
    public static final ArEffectSnapHelper snapHelperOf(EffectsCarouselView view) {
        return view.snapHelper;
    }

    /**
     * Receives the exit button click and the effect that settled at the carousel's center.
     */
    public interface ActionListener {
        void onExitClicked();

        void onEffectSelected(ArEffect effect);
    }
}
