package support;

import android.os.Bundle;

import app.dispatch.TransferManager;
import app.sender.SenderService;

import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.connection.ClientScanResult;

/**
 * Work the sender's message handler hands to another thread. Kind 11: the receiver acknowledged a
 * file (FILE_TRANSFER_COMPLETE), so the next one is sent, or the transfer is recorded when none is
 * left.
 */
public final class BundleTask implements Runnable {
    public final int kind;
    public final SenderDeviceActivity activity;
    public final Bundle bundle;

    public BundleTask(int kind, SenderDeviceActivity activity, Bundle bundle) {
        this.kind = kind;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (kind == 11) {
            SenderService service = activity.senderService;
            ClientScanResult peer = service.deviceInfo;
            TransferManager.appContext = activity.getApplicationContext();
            TransferManager.instance.sendNextFile(bundle, service, activity,
                    peer == null || peer.type == null ? "" : peer.type,
                    peer == null || peer.extra == null ? "" : peer.extra, false);
        }
    }
}
