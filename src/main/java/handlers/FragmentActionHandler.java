package handlers;

import app.sharing.DeviceNameDialog;
import callbacks.DialogCallback;

/**
 * Answer of the connect-error dialog that DeviceNameDialog holds in alertDialog: either button
 * clears the field, so a later error can show its dialog again.
 */
public final class FragmentActionHandler implements DialogCallback {
    public final DeviceNameDialog dialog;
    public final int kind;

    public FragmentActionHandler(DeviceNameDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        dialog.alertDialog = null;
    }

    @Override
    public void onFailure() {
        dialog.alertDialog = null;
    }
}
