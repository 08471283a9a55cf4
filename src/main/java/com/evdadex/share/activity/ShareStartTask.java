/*
 * Runnable that holds a kind and a Bundle of extras for ReceiverShareActivity. Kinds 0 and 1 both
 * hand the extras, the activity's senderService, remote device name and remote picture path to
 * TransferManager.sendNextFile with true; every other kind passes the extras, name and picture
 * path to onFileReceived with false. The static TransferManager.appContext is pointed at the
 * activity before either call.
 */
package com.evdadex.share.activity;

import android.os.Bundle;

import app.dispatch.TransferManager;

public final class ShareStartTask implements Runnable {

    public final int kind;
    public final ReceiverShareActivity activity;
    public final Bundle extras;

    public ShareStartTask(ReceiverShareActivity activity, Bundle extras, int kind) {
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
                    TransferManager.appContext = activity;
                    TransferManager.instance.sendNextFile(this.extras, activity.senderService, activity, activity.remoteDeviceName, activity.remotePicPath, true);
                    return;
                }
            // Identical to kind 0.
            case 1:
                {
                    ReceiverShareActivity activity = this.activity;
                    TransferManager.appContext = activity;
                    TransferManager.instance.sendNextFile(this.extras, activity.senderService, activity, activity.remoteDeviceName, activity.remotePicPath, true);
                    return;
                }
            default:
                {
                    ReceiverShareActivity activity = this.activity;
                    TransferManager.appContext = activity;
                    TransferManager.instance.onFileReceived(activity, activity.remoteDeviceName, activity.remotePicPath, this.extras, false);
                    return;
                }
        }
    }
}
