/*
 * Resolves a CallViewModel from the Koin container reachable from a fragment, deferring the lookup
 * until invoke runs. The constructor only captures its five arguments, and invoke forwards them
 * unchanged, together with the CallViewModel class, to Koin's getViewModel. VideoCallFragment
 * wraps one instance in an unsynchronized lazy delegate, so the lookup happens once, on the first
 * getViewModel call.
 */
package com.fenriro.fes.room.sdk.ui;

import androidx.fragment.app.Fragment;

import app.video.room.sdk.ui.state.CallViewModel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class KoinViewModelFactory extends Lambda implements Function0 {
    public final Function0 $extrasProducer;
    public final Fragment $fragment;
    public final org.koin.core.qualifier.Qualifier $qualifier;
    public final Function0 $scopeProvider;
    public final Function0 $stateProducer;

    public KoinViewModelFactory(Fragment fragment, org.koin.core.qualifier.Qualifier qualifier, Function0 scopeProvider, Function0 extrasProducer, Function0 stateProducer) {
        super(0);
        this.$fragment = fragment;
        this.$qualifier = qualifier;
        this.$scopeProvider = scopeProvider;
        this.$extrasProducer = extrasProducer;
        this.$stateProducer = stateProducer;
    }

    @Override
    public final ViewModel invoke() {
        Fragment fragment = this.$fragment;
        org.koin.core.qualifier.Qualifier qualifier = this.$qualifier;
        Function0 scopeProvider = this.$scopeProvider;
        Function0 extrasProducer = this.$extrasProducer;
        Function0 stateProducer = this.$stateProducer;
        // The Koin instance comes from the fragment through ComponentCallbackExtKt.getKoin; the
        // captured producers, any of which may be null, are passed by position, so reordering the
        // constructor parameters changes which slot each value lands in.
        return org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(fragment), qualifier, scopeProvider, extrasProducer, Reflection.getOrCreateKotlinClass(CallViewModel.class), stateProducer);
    }
}
