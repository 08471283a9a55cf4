/*
 * StatusListener for an exit choice: success sends a sharing interrupt through the activity for
 * the given context and then finishes that activity. Failure leaves the activity running.
 */
package com.ralrovo.phoneswitch.ui.activities;

import android.content.Context;

import callbacks.StatusListener;

public final class ExitDialogCallback implements StatusListener {

    public final BasePermissionActivity activity;
    public final Context context;
    public final int mode;

    public ExitDialogCallback(BasePermissionActivity activity, Context context, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // The interrupt is sent before finish() is called, while the activity has not yet started
        // finishing.
        activity.sendSharingInterrupt(context, true);
        activity.finish();
    }

    @Override
    public void onFailure() {
        int mode = this.mode;
    }

    private void resetA() {
    }

    private void resetB() {
    }

}
