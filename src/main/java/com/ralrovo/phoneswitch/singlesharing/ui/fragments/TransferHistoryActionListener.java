package com.ralrovo.phoneswitch.singlesharing.ui.fragments;

import callbacks.StatusListener;

import kotlinx.coroutines.A_2;
import kotlinx.coroutines.L_2;

/**
 * Turns a yes/no result into fragment work: success starts history deletion, failure starts
 * turning selection off.
 */
public final class TransferHistoryActionListener implements StatusListener {
    public final TransferHistoryFragment fragment;

    public TransferHistoryActionListener(final TransferHistoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        final TransferHistoryFragment fragment = this.fragment;
        // The fragment is captured locally and passed into the deletion task.
        kotlinx.coroutines.f_2.h(A_2.a(L_2.b), null, null, new TransferHistoryFragment$deleteHistory$1(fragment, null), 3);
    }

    @Override
    public final void onFailure() {
        final TransferHistoryFragment fragment = this.fragment;
        kotlinx.coroutines.f_2.h(A_2.a(L_2.b), null, null, new TransferHistoryFragment$disableSelection$1(fragment, null), 3);
    }
}
