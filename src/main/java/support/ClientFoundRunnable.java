package support;

import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.connection.ClientScanResult;

/**
 * Hands one ARP scan result to the receiver screen on the main thread; null ends the scan.
 */
public final class ClientFoundRunnable implements Runnable {
    public final int kind;
    public final ClientScanResult result;
    public final ReceiverShareActivity.ClientScanCallback callback;

    public ClientFoundRunnable(int kind, ClientScanResult result, ReceiverShareActivity.ClientScanCallback callback) {
        this.kind = kind;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onScanResult(result);
    }
}
