/*
 * Runnable that reports received data to the shared TransferManager on behalf of
 * ReceiverShareActivity, passing the remote device name, an empty picture path and the stored
 * extras; kind 0 passes false as the last argument and every other kind passes true.
 */
package com.evdadex.share.activity;

import android.os.Bundle;

import app.dispatch.TransferManager;

public final class ShareRetryTask implements Runnable {

    public final int kind;
    public final ReceiverShareActivity activity;
    public final Bundle extras;


    public ShareRetryTask(ReceiverShareActivity activity, Bundle extras, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    ReceiverShareActivity activity = this.activity;
                    // The static TransferManager.appContext is pointed at this activity before
                    // each call.
                    TransferManager.appContext = activity;
                    TransferManager.instance.onFileReceived(activity, activity.remoteDeviceName, "", this.extras, false);
                    return;
                }
            default:
                {
                    ReceiverShareActivity activity = this.activity;
                    TransferManager.appContext = activity;
                    TransferManager.instance.onFileReceived(activity, activity.remoteDeviceName, "", this.extras, true);
                    return;
                }
        }
    }
}
