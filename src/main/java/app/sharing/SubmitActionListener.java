/*
 * Calls the dialog's submit when the editor reports the send action and returns true to mark it
 * handled. Any other action returns false, so default handling applies.
 */
package app.sharing;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SubmitActionListener implements TextView.OnEditorActionListener {
    public final DeviceNameDialog dialog;

    public SubmitActionListener(DeviceNameDialog deviceNameDialog) {
        this.dialog = deviceNameDialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 4 is the IME "send" action
        if (actionId == 4) {
            this.dialog.submit();
            return true;
        }
        return false;
    }
}
