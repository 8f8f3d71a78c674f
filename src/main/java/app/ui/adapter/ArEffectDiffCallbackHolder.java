package app.ui.adapter;

import f.r.d.h_2;

import app.effect.model.ArEffect;

import u.b0.c.m_2;

public final class ArEffectDiffCallbackHolder {
    /**
     * Both checks use whole-object equality, so an effect with a changed name or preview counts as
     * a different item.
     */
    public static final h_2.f_2<ArEffect> diffCallback = new h_2.f_2<ArEffect>() {
        @Override
        public boolean a(ArEffect oldItem, ArEffect newItem) {
            m_2.e(oldItem, "oldItem");
            m_2.e(newItem, "newItem");
            return m_2.a(oldItem, newItem);
        }

        @Override
        public boolean b(ArEffect oldItem, ArEffect newItem) {
            m_2.e(oldItem, "oldItem");
            m_2.e(newItem, "newItem");
            return m_2.a(oldItem, newItem);
        }
    };

    public static final h_2.f_2<ArEffect> getDiffCallback() {
        return diffCallback;
    }
}
