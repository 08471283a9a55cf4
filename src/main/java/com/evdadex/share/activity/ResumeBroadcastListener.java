/*
 * On click, sends a "Sharing-initialized" broadcast with SharingType set to "Resume"; any receiver
 * registered for that action gets the resume request.
 */
package com.evdadex.share.activity;

import android.content.Intent;
import android.view.View;

public final class ResumeBroadcastListener implements View.OnClickListener {
    public final SenderDeviceActivity activity;
    public ResumeBroadcastListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("Sharing-initialized").putExtra("SharingType", "Resume");
        activity.sendBroadcast(intent);
    }
}
