/*
 * Restyles the dialog's send button on each text change. Non-empty text gets the enabled text
 * color and background, and empty text gets the disabled ones. Only the look changes; the button's
 * enabled state is left alone.
 */
package app.sharing;

import com.ralrovo.phoneswitch.R;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

public final class SearchTextWatcher implements TextWatcher {
    public final DeviceNameDialog dialog;

    public SearchTextWatcher(final DeviceNameDialog deviceNameDialog) {
        super();
        this.dialog = deviceNameDialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        // The length is that of the text after the change, so deleting the last character gives 0
        // and the disabled style.
        if (charSequence.length() > 0) {
            dialog.sendButton.setTextColor(ContextCompat.getColor(this.dialog.getContext(), R.color.screens_send_text_enabled));
            dialog.sendButton.setBackground(ContextCompat.getDrawable(this.dialog.getContext(), R.drawable.screens_send_enabled));
            return;
        }
        dialog.sendButton.setTextColor(ContextCompat.getColor(this.dialog.getContext(), R.color.screens_send_text_disabled));
        dialog.sendButton.setBackground(ContextCompat.getDrawable(this.dialog.getContext(), R.drawable.screens_send_disabled));
    }
}
