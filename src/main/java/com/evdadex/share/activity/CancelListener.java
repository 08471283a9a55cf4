/*
 * When a dialog is cancelled, reports failure to the callback given at construction; with a null
 * callback, nothing happens.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

import callbacks.DialogCallback;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final DialogCallback callback;

    public CancelListener(DialogCallback callback1) {
        callback = callback1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onFailure();
        }
    }

}
