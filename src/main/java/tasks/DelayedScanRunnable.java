package tasks;

import com.evdadex.share.util.WifiApManager;

/**
 * The Wi-Fi scan retry that WifiApManager.requestWifiScan posts 500 ms later.
 */
public final class DelayedScanRunnable implements Runnable {
    public final WifiApManager manager;
    public final int kind;

    public DelayedScanRunnable(WifiApManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        manager.requestWifiScan();
    }
}
