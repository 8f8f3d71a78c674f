/*
 * Function object that maps a View to its id for the mapping step over layout children; invoke
 * casts its argument to View and returns the id boxed as an Integer.
 */
package com.fenriro.fes.room.sdk.widget;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewIdExtractor extends Lambda implements Function1 {
    public static final ViewIdExtractor INSTANCE = new ViewIdExtractor();

    public final int getViewId(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getId();
    }

    public ViewIdExtractor() {
        super(1);
    }

    @Override
    public Object invoke(Object view) {
        return this.getViewId((View) view);
    }
}
