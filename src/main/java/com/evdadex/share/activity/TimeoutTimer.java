/*
 * Three-minute timeout for ReceiverShareActivity: when it runs out, it shows the no-data dialog
 * and stops scanning; the dialog's retry recreates the activity and its cancel finishes sharing.
 */
package com.evdadex.share.activity;

import android.os.CountDownTimer;

import com.evdadex.share.R;

import callbacks.DialogCallback;

public final class TimeoutTimer extends CountDownTimer {


    public final ReceiverShareActivity activity;


    public TimeoutTimer(ReceiverShareActivity activity) {
        // The interval equals the total (180,000 ms, three minutes), so onTick has no use and
        // stays empty.
        super(180000L, 180000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long l) {
    }

    @Override
    public final void onFinish() {
        final ReceiverShareActivity activity = this.activity;
        DialogCallback callback = new DialogCallback() {
            @Override
            public final void onSuccess() {
                activity.recreate();
            }

            @Override
            public final void onFailure() {
                activity.finishSharing();
            }
        };
        activity.showMessageDialog(R.string.no_data_received_new, R.string.tryAgain, callback);
        // Scanning is stopped after the dialog is requested; a retry restarts it through
        // recreate().
        activity.stopScanning();
    }


}
