/*
 * Toolbar navigation click handler that dismisses the given DeviceNameDialog, which also closes
 * that dialog's alert dialogs.
 */
package app.sharing;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final DeviceNameDialog dialog;

    public DismissClickListener(DeviceNameDialog deviceNameDialog) {
        this.dialog = deviceNameDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
