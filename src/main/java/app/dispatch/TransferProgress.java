package app.dispatch;

import android.os.Bundle;

import callbacks.SenderUi;

/**
 * Where the sender's progress messages go: the screen showing them (listener) and the transfer
 * state that counts them (tracker, through TransferManager.updateSendProgress).
 */
public final class TransferProgress {
    public static SenderUi listener;
    public static final TransferProgress tracker = new TransferProgress();

    public void update(Bundle progress) {
        TransferManager.instance.updateSendProgress(progress);
    }
}
