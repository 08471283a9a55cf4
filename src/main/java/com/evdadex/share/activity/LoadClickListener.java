/*
 * Click handler that shows SenderDeviceActivity's cancel dialog through showCancelDialog.
 */
package com.evdadex.share.activity;

import android.view.View;

public final class LoadClickListener implements View.OnClickListener {
    public final SenderDeviceActivity activity;

    public LoadClickListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int flag = SenderDeviceActivity.INITIAL_FLAG;
        activity.showCancelDialog();
    }
}
