/*
 * Click handler that closes the activity's progressDialog3 when one exists and then restarts
 * scanning on the activity.
 */
package com.evdadex.share.activity;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {


    public final ReceiverShareActivity activity;


    public DialogDismissListener(ReceiverShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReceiverShareActivity activity = this.activity;
        Dialog dialog = activity.progressDialog3;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Scanning restarts even when no dialog was present.
        activity.startScanning();
    }


}
