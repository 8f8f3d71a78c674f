package com.fenriro.fes.room.sdk.ui;

import androidx.fragment.app.Fragment;

import u.b0.c.n_2;

import y.a.b.a.a;

/**
 * Supplies the Koin scope for a fragment on demand, with the same fragment passed as both
 * arguments, and builds nothing until the view model factory asks for it.
 */
public final class KoinScopeProvider extends n_2<a> implements u.b0.b.a<a> {
    public final Fragment $fragment;

    public KoinScopeProvider(Fragment fragment) {
        super(0);
        this.$fragment = fragment;
    }

    @Override
    public final a b() {
        a.a_2 companion = a.c;
        Fragment fragment = this.$fragment;
        return companion.a(fragment, fragment);
    }
}
