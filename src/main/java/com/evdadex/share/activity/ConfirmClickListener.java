/*
 * Dialog button handler for the confirming choice: closes the dialog, then calls onSuccess on the
 * callback given at construction, skipping either step when its target is null.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

import callbacks.DialogCallback;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    public final DialogCallback callback;

    public ConfirmClickListener(DialogCallback callback1) {
        callback = callback1;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }



}
