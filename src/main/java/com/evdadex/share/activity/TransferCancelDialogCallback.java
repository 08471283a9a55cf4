/*
 * Cancel-confirmation dialog handler for ReceiverShareActivity. With kind 0, confirming sends
 * FILE_TRANSFER_CANCELED with SENDER_CANCEL false over connectionSession and then finishes
 * sharing, while declining leaves the transfer running; with any other kind both buttons finish
 * sharing.
 */
package com.evdadex.share.activity;

import android.os.Bundle;

import callbacks.DialogCallback;

public final class TransferCancelDialogCallback implements DialogCallback {


    public final int kind;
    public final ReceiverShareActivity activity;

    public TransferCancelDialogCallback(ReceiverShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        switch (kind) {
            case 0:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    bundle.putBoolean("SENDER_CANCEL", false);
                    ReceiverShareActivity activity = this.activity;
                    // Kind 0 expects connectionSession to be set, since send is called on it
                    // without a check.
                    activity.connectionSession.send(bundle);
                    activity.finishSharing();
                    return;
                }
            default:
                this.activity.finishSharing();
                return;
        }
    }

    @Override
    public final void onFailure() {
        switch (kind) {
            case 0:
                break;
            default:
                activity.finishSharing();
                break;
        }
    }
}
