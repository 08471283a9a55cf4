/*
 * Clears the activity's alertDialog reference whenever that dialog is dismissed, so the activity
 * no longer holds a closed dialog.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public final class DismissClearListener implements DialogInterface.OnDismissListener {
    public final SenderDeviceActivity activity;

    public DismissClearListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.alertDialog = null;
    }
}
