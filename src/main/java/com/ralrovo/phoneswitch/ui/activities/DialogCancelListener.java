/*
 * Turns a dialog cancel, such as a back press or a touch outside, into a StatusListener failure.
 * Both mode branches make the same call, so mode does not change the outcome.
 */
package com.ralrovo.phoneswitch.ui.activities;

import android.content.DialogInterface;

import callbacks.StatusListener;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final StatusListener listener;
    public final int mode;
    public DialogCancelListener(final StatusListener listener, final int mode) {
        super();
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (mode != 0) {
            final StatusListener listener = this.listener;
            // A null listener makes the cancel a no-op, so the dialog can be built without one.
            if (listener != null) {
                listener.onFailure();
            }
        } else {
            final StatusListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onFailure();
            }
        }
    }
}
