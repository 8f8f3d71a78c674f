/*
 * Supplies a ViewModelOwner built from the captured fragment, which is passed as both arguments of
 * ViewModelOwner.from; VideoCallFragment hands one instance to KoinViewModelFactory in the
 * argument slot named extrasProducer.
 */
package com.fenriro.fes.room.sdk.ui;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

import org.koin.androidx.viewmodel.ViewModelOwner;

public final class KoinScopeProvider extends Lambda<ViewModelOwner> implements kotlin.jvm.functions.Function0<ViewModelOwner> {
    public final Fragment $fragment;

    public KoinScopeProvider(Fragment fragment) {
        super(0);
        this.$fragment = fragment;
    }

    @Override
    public final ViewModelOwner invoke() {
        ViewModelOwner.Companion companion = ViewModelOwner.Companion;
        Fragment fragment = this.$fragment;
        return companion.from(fragment, fragment);
    }
}
