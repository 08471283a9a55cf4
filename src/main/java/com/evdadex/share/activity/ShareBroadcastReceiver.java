/*
 * Broadcast receiver in which kind selects the handler; for kind 0, target must be a
 * ReceiverShareActivity. An intent carrying isCanceled=true sends FILE_TRANSFER_CANCELED with
 * SENDER_CANCEL false over the open connection. Then, if a remote device is known and transfers
 * are listed, TransferManager cancels using the first item's lastModified, flagged as iOS when
 * platformType is IOS_SENDER. Sharing ends and the activity finishes in either case.
 */
package com.evdadex.share.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.dispatch.TransferManager;
import app.share.net.DeviceConnection;
import com.evdadex.share.models.FileData;

/**
 * Kind 0 handles a cancel broadcast for ReceiverShareActivity.
 */
public final class ShareBroadcastReceiver extends BroadcastReceiver {

    public final int kind;
    /**
     * Untyped so each kind can cast it itself; kind 0 throws ClassCastException for any other
     * type.
     */
    public final Object target;


    public ShareBroadcastReceiver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context appContext, Intent intent) {
        switch (this.kind) {
            case 0:
                ReceiverShareActivity activity = (ReceiverShareActivity) this.target;
                boolean isCanceled = intent.getBooleanExtra("isCanceled", false);
                if (isCanceled) {
                    Bundle data = new Bundle();
                    data.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    data.putBoolean("SENDER_CANCEL", false);
                    // Without a session the message is skipped, and local cancellation still
                    // proceeds.
                    DeviceConnection connection = activity.connectionSession;
                    if (connection != null) {
                        connection.send(data);
                    }
                }

                if (activity.remoteDeviceName != null && activity.transferList != null && activity.transferList.size() > 0) {
                    // platformType must be non-null here, since equals is called on it.
                    if (activity.platformType.equals("IOS_SENDER")) {
                        // appContext is a static field, set to this activity before each call on
                        // the shared instance.
                        TransferManager.appContext = activity;
                        TransferManager.instance.cancelTransfer(activity, true, activity.remoteDeviceName, ((FileData) activity.transferList.get(0)).lastModified, activity.platformType);
                    } else {
                        TransferManager.appContext = activity;
                        TransferManager.instance.cancelTransfer(activity, false, activity.remoteDeviceName, ((FileData) activity.transferList.get(0)).lastModified, activity.platformType);
                    }
                }

                // Runs whether or not isCanceled was set, so any broadcast handled here ends the
                // session.
                activity.finishSharing();
                activity.finish();
                break;
            default:
                // Only kind 0 is built by the app.
                break;
        }

    }


}
