/*
 * Runs on a background thread to undo a Wi-Fi session held in a WifiApManager: it disconnects,
 * forgets the recorded network and may switch Wi-Fi off.
 */
package com.evdadex.share.util;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

/**
 * AsyncTask to reset Wi-Fi to its previous state.
 * Cleans up Android Wi-Fi configuration.
 */
public final class WifiResetTask extends AsyncTask<String,Object,Boolean>{

    public final WifiApManager session;

    public WifiResetTask(WifiApManager session) {
        this.session = session;
    }

    @Override
    public final Boolean doInBackground(String... strings) {
        WifiApManager session = this.session;
        session.wifiManager.disconnect();

        int connectedNetworkId = session.connectedNetworkId;
        WifiManager wifiManager = session.wifiManager;
        // An id of -1 means no network was recorded, so nothing is disabled or removed.
        if (connectedNetworkId != -1){
            wifiManager.disableNetwork(connectedNetworkId);
            wifiManager.removeNetwork(session.connectedNetworkId);
        }

        boolean wasWifiEnabled = session.wasWifiEnabled;
        // Wi-Fi is switched off only when it was off before the session; otherwise it stays on.
        if (!wasWifiEnabled){
            wifiManager.setWifiEnabled(wasWifiEnabled);
        }
        return true;
    }
}
