package tasks;

import androidx.appcompat.app.AlertDialog;

import com.evdadex.share.activity.DismissClearListener;
import com.evdadex.share.activity.ExitOnClickListener;
import com.evdadex.share.activity.OpenWifiSettingsListener;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.ralrovo.phoneswitch.R;

/**
 * Asks the sender to turn Wi-Fi on (API 29 and later cannot do it for the user): the positive
 * button opens the Wi-Fi settings, the negative one leaves the screen. Only one prompt is open at
 * a time; it is kept in the activity's alertDialog until dismissed.
 */
public final class WifiPromptTask implements Runnable {
    public final SenderDeviceActivity activity;
    public final int kind;

    public WifiPromptTask(SenderDeviceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.alertDialog != null) {
            return;
        }
        activity.alertDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.wifi_off_message)
                .setCancelable(false)
                .setPositiveButton(R.string.open_wifi_settings, new OpenWifiSettingsListener(activity))
                .setNegativeButton(R.string.cancel, new ExitOnClickListener(activity))
                .setOnDismissListener(new DismissClearListener(activity))
                .show();
    }
}
