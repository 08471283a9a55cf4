/*
 * Dialog button that opens the Wi-Fi settings panel and falls back to the full Wi-Fi settings
 * screen if the panel cannot be started. It then dismisses the dialog.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;
import android.content.Intent;

public final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
    public final SenderDeviceActivity activity;

    public OpenWifiSettingsListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // IS_RESUME_REQUESTED is set before each launch and reset to false only if both
            // launches throw. The panel launch can fail, for example with
            // ActivityNotFoundException where nothing handles that action, and that failure
            // triggers the fallback.
            activity.IS_RESUME_REQUESTED = true;
            kotlinx.coroutines.rx2.c_2.y();
            activity.startActivity(new Intent("android.settings.panel.action.WIFI"));
        } catch (Exception e) {
            e.printStackTrace();

            try {
                activity.IS_RESUME_REQUESTED = true;
                kotlinx.coroutines.rx2.c_2.y();
                activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
                activity.IS_RESUME_REQUESTED = false;
            }
        }

        dialog.dismiss();
    }
}
