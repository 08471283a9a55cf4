/*
 * Routes a StatusListener result to the history fragment it was built with: success calls the
 * fragment's deleteHistory and failure calls its disableSelection.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments;

import callbacks.StatusListener;

public final class TransferHistoryActionListener implements StatusListener {
    public final TransferHistoryFragment fragment;

    public TransferHistoryActionListener(final TransferHistoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        // Deletes the checked entries off the main thread.
        fragment.deleteHistory();
    }

    @Override
    public final void onFailure() {
        fragment.disableSelection();
    }
}
