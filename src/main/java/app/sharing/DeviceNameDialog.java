/*
 * Full-screen dialog in which the user types a code for the device named in the param1 argument,
 * or starts a QR scan. Tapping send or pressing the keyboard send action calls submit, which
 * rejects empty text, hides the keyboard and calls connect. connect stores the name and text and
 * refreshes the titles and input. It then has the host SenderDeviceActivity show a progress dialog
 * with a CancelSenderListener, reset its sender service and connect to the hotspot with the two
 * strings. dismiss also closes the two AlertDialog fields when set.
 */
package app.sharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.evdadex.share.R;
import com.evdadex.share.activity.CancelSenderListener;
import com.evdadex.share.activity.SenderDeviceActivity;

public class DeviceNameDialog extends DialogFragment implements View.OnClickListener, TextWatcher {
    public String deviceName;
    /**
     * Text that refreshViews writes into the input. It stays empty until connect stores the
     * submitted text, so the first refresh clears the field.
     */
    public String initialName = "";
    public EditText nameInput;
    public LinearLayout scanButton;
    public TextView sendButton;
    public TextView titleView;
    public TextView tipView;
    public TextView descriptionView;
    public TextView buttonLabelView;
    public TextView deviceNameView;
    public Toolbar toolbar;
    /**
     * Set in onCreate by casting the host activity, so hosting this dialog anywhere else throws
     * ClassCastException. submit and connect use it without a null check.
     */
    public SenderDeviceActivity activity;
    public AlertDialog alertDialog;
    public AlertDialog secondaryDialog;

    /**
     * The dialog registers itself as a text watcher, but its three callbacks do nothing; button
     * styling is handled by SearchTextWatcher.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AlertDialog d = this.secondaryDialog;
        if (d != null) {
            d.dismiss();
        }
        AlertDialog d2 = this.alertDialog;
        if (d2 != null) {
            d2.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.devicenamescren_scan) {
            // The scan is started from the host activity, limited to QR codes, on camera 0, with
            // the beep turned off.
            IntentIntegrator integrator = new IntentIntegrator(this.getActivity());
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(this.getString(com.google.zxing.client.android.R.string.zxing_msg_default_status));
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        } else if (view.getId() == R.id.devicenamescren_Send_button) {
            submit();
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // 0 is DialogFragment.STYLE_NORMAL, combined here with a full-screen theme.
        this.setStyle(0, R.style.AppTheme_FullScreenDialog);
        if (this.getArguments() != null) {
            this.deviceName = this.getArguments().getString("param1");
        }
        this.activity = (SenderDeviceActivity) this.getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_dialog_device_name, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT for both width and height. It is applied in onStart because the
            // dialog window exists by then.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        (this.toolbar = view.findViewById(R.id.device_name_toolbar)).setNavigationOnClickListener(new DismissClickListener(this));
        this.titleView = view.findViewById(R.id.toolbar_title);
        this.deviceNameView = view.findViewById(R.id.devicenamescren_send_to_deviceid);
        this.nameInput = view.findViewById(R.id.devicenamescren_devicenamescren);
        this.scanButton = view.findViewById(R.id.devicenamescren_scan);
        this.sendButton = view.findViewById(R.id.devicenamescren_Send_button);
        this.tipView = view.findViewById(R.id.devicenamescren_tip);
        this.descriptionView = view.findViewById(R.id.devicenamescren_sendto_description);
        this.buttonLabelView = view.findViewById(R.id.devicenamescren_Send_text);
        // The button stays enabled whatever the text, so submit's isEnabled check passes and its
        // empty check is what blocks blank input.
        this.sendButton.setEnabled(true);
        this.tipView.setText(getResources().getString(R.string.sendto_into_devicecode));
        this.descriptionView.setText(getResources().getString(R.string.sendto_contek_description));
        this.buttonLabelView.setText(getResources().getString(R.string.devicecode_confirm));
        this.deviceNameView.setText(this.deviceName);
        this.nameInput.addTextChangedListener(this);
        this.nameInput.setSelection(this.nameInput.getText().length());
        this.scanButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.nameInput.addTextChangedListener(new SearchTextWatcher(this));
        this.nameInput.setOnEditorActionListener(new SubmitActionListener(this));
        // Runs last because it writes to titleView, toolbar and nameInput, which are looked up
        // above.
        this.refreshViews();
    }

    public void connect(final String deviceName, final String initialText) {
        this.deviceName = deviceName;
        this.initialName = initialText;
        this.refreshViews();
        SenderDeviceActivity activity = this.activity;
        activity.showProgressDialog(new CancelSenderListener(activity));
        // The reset runs before connectToHotSpot, so each attempt starts from a reset service
        // state.
        activity.senderService.resetState();
        activity.senderService.connectToHotSpot(deviceName, initialText);
    }

    public void submit() {
        // The text is not trimmed, so input made only of spaces passes the empty check and is sent
        // as it is.
        String trim = this.nameInput.getText().toString();
        if (trim.isEmpty()) {
            this.activity.showErrorDialog(this.getString(R.string.md_error_clipboard_is_empty), "Ok", new EmptyCallback());
        } else if (this.sendButton.isEnabled()) {
            SenderDeviceActivity activity = this.activity;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            this.connect(this.deviceName, this.nameInput.getText().toString());
        }
    }

    public void refreshViews() {
        // Any exception is swallowed. A call made while the view fields are still null, such as
        // before onViewCreated, therefore changes nothing instead of crashing.
        try {
            this.titleView.setText(this.getString(R.string.md_transfer_to, deviceName));
            this.toolbar.setTitle(getString(R.string.tab_send) + " " + deviceName);
            this.nameInput.setText(this.initialName);
            final EditText nameInput = this.nameInput;
            nameInput.setSelection(nameInput.getText().length());
        } catch (Exception ex) {
        }
    }
}
