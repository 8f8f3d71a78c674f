package com.fenriro.fes.room.sdk.ui;

import androidx.fragment.app.Fragment;

import app.video.room.sdk.ui.state.CallViewModel;

import app.lifecycle.e0;

import u.b0.b.a;
import u.b0.c.n_2;
import u.b0.c.t_2;

/**
 * Resolves CallViewModel for a fragment when the lazy view model delegate first asks for it. The
 * qualifier, extras and state producers are passed through exactly as given, including null.
 */
public final class KoinViewModelFactory extends n_2 implements a {
    public final a $extrasProducer;
    public final Fragment $fragment;
    public final y.a.c.k.a $qualifier;
    public final a $scopeProvider;
    public final a $stateProducer;

    public KoinViewModelFactory(Fragment fragment, y.a.c.k.a qualifier, a scopeProvider, a extrasProducer, a stateProducer) {
        super(0);
        this.$fragment = fragment;
        this.$qualifier = qualifier;
        this.$scopeProvider = scopeProvider;
        this.$extrasProducer = extrasProducer;
        this.$stateProducer = stateProducer;
    }

    @Override
    public final e0 b() {
        Fragment fragment = this.$fragment;
        y.a.c.k.a qualifier = this.$qualifier;
        a scopeProvider = this.$scopeProvider;
        a extrasProducer = this.$extrasProducer;
        a stateProducer = this.$stateProducer;
        // The class token fixes the resolved type to CallViewModel, whichever fragment uses this
        // factory.
        return y.a.b.a.e.a.a.a(fragment, qualifier, scopeProvider, extrasProducer, t_2.b(CallViewModel.class), stateProducer);
    }
}
