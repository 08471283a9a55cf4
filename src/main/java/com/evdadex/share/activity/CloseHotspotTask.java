/*
 * Releases the activity's local-only hotspot reservation when run, handed to runOnUiThread by the
 * hotspot callback's disable path, and clears the stored field afterwards.
 */
package com.evdadex.share.activity;

import android.net.wifi.WifiManager;

public final class CloseHotspotTask implements Runnable {


    public final ReceiverShareActivity activity;

    public CloseHotspotTask(ReceiverShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ReceiverShareActivity activity = this.activity;
        WifiManager.LocalOnlyHotspotReservation reservation = activity.hotspotReservation;
        if (reservation != null) {
            reservation.close();
        }

        // Cleared even when it was already null, so a second run skips close().
        activity.hotspotReservation = null;
    }

}
