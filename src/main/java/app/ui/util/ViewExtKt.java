/*
 * View helpers for visibility, for removing a view from its parent, and for attaching a throttled
 * click listener. setOnSafeClick wraps the caller's action in a SafeClickListener that uses the
 * chosen interval. The $default variant uses NORMAL, 500 ms, when no interval is given.
 */
package app.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ViewExtKt {
    public static final void hide(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // GONE, so the view takes up no layout space.
        view.setVisibility(View.GONE);
    }

    public static final View detachFromParent(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewParent parent = view.getParent();
        // If there is no parent, or the parent is not a ViewGroup, the view is left where it is.
        // In every case the same view is returned, so calls can be chained.
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    public static final void setOnSafeClick(View view, ClickInterval clickInterval, final Function1<? super View, Unit> onClick) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(clickInterval, "interval");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        // Each call builds a new listener with its own timer, and setOnClickListener replaces any
        // listener set before.
        view.setOnClickListener(new SafeClickListener(clickInterval.getMillis(), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View clicked) {
                Intrinsics.checkNotNullParameter(clicked, "it");
                onClick.invoke(clicked);
                return Unit.INSTANCE;
            }
        }));
    }

    public static void setOnSafeClick$default(View view, ClickInterval clickInterval, Function1 onClick, int mask, Object marker) {
        // Bit 1 marks the interval as left out by the caller.
        if ((mask & 1) != 0) {
            clickInterval = ClickInterval.NORMAL;
        }
        setOnSafeClick(view, clickInterval, onClick);
    }

    public static final void show(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // VISIBLE undoes both hide and any earlier INVISIBLE state.
        view.setVisibility(View.VISIBLE);
    }
}
