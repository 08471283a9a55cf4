/*
 * Asks for confirmation before cancelling a transfer when the sender's progress dialog is
 * cancelled. The activity's showRetryDialog shows a yes/no prompt and reports the answer through
 * the StatusListener built here.
 */
package com.evdadex.share.activity;

import com.ralrovo.phoneswitch.R;
import android.content.DialogInterface;

import callbacks.StatusListener;

public final class CancelSenderListener implements DialogInterface.OnCancelListener {
    public final SenderDeviceActivity activity;
    public CancelSenderListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only onSuccess closes the progress dialog and stops senderService. onFailure leaves
        // the transfer running.
        StatusListener callback = new StatusListener() {
            @Override
            public final void onSuccess() {
                activity.dismissProgressDialog();
                // Dismissing first means the progress dialog is already gone by the time the
                // connection is cleared.
                activity.senderService.clearConnection();
            }

            @Override
            public final void onFailure() {
            }
        };
        activity.showRetryDialog(R.string.cancel_transfer_message, R.string.yes_action, R.string.no_action, callback);
    }
}
