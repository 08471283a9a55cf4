/*
 * Dialog button handler that drops the activity's alertDialog reference and then finishes
 * SenderDeviceActivity, closing the sender screen.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final SenderDeviceActivity activity;

    public ExitOnClickListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.alertDialog = null;
        activity.finish();
    }
}
