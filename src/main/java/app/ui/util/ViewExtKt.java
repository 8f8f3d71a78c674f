package app.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import u.b0.b.l_2;
import u.b0.c.m_2;
import u.u_2;

public final class ViewExtKt {
    public static final void hide(View view) {
        m_2.e(view, "<this>");
        // 8 is View.GONE, so the view takes up no layout space.
        view.setVisibility(8);
    }

    /**
     * Does nothing if the parent is missing or is not a ViewGroup. Returns the same view so it can
     * be added elsewhere.
     */
    public static final View detachFromParent(View view) {
        m_2.e(view, "<this>");
        ViewParent parent = view.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    public static final void setOnSafeClick(View view, ClickInterval clickInterval, final l_2<? super View, u_2> onClick) {
        m_2.e(view, "<this>");
        m_2.e(clickInterval, "interval");
        m_2.e(onClick, "onClick");
        // Each call installs a new listener with its own timer, replacing any earlier click
        // listener.
        view.setOnClickListener(new SafeClickListener(clickInterval.getMillis(), new l_2<View, u_2>() {
            @Override
            public u_2 j(View clicked) {
                m_2.e(clicked, "it");
                onClick.j(clicked);
                return u_2.a;
            }
        }));
    }

    public static void setOnSafeClick$default(View view, ClickInterval clickInterval, l_2 onClick, int mask, Object marker) {
        if ((mask & 1) != 0) {
            clickInterval = ClickInterval.NORMAL;
        }
        setOnSafeClick(view, clickInterval, onClick);
    }

    public static final void show(View view) {
        m_2.e(view, "<this>");
        // 0 is View.VISIBLE.
        view.setVisibility(0);
    }
}
