/*
 * Click handler for a dialog button that always dismisses the dialog and then reports to the
 * StatusListener, choosing the result from mode rather than from which button was pressed.
 */
package com.ralrovo.phoneswitch.ui.activities;

import android.content.DialogInterface;

import callbacks.StatusListener;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final StatusListener listener;
    public final int mode;
    public DialogConfirmListener(final StatusListener listener, final int mode) {
        super();
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Example: mode 1 dismisses the dialog and then calls onSuccess, while mode 0 dismisses it
        // and then calls onFailure. The button index n is not read.
        if (mode != 0) {
            if (dialogInterface != null) {
                // Dismissing first means the dialog is already closed when the listener runs. The
                // null checks allow a missing dialog or listener.
                dialogInterface.dismiss();
            }
            final StatusListener listener = this.listener;
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            final StatusListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onFailure();
            }
        }
    }

}
