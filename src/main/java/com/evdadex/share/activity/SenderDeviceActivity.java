/*
 * Runs the sending side of a file share: it gathers the files to send from a share intent or from
 * intent extras and hands them to DataHelper, or reloads a paused transfer by its key. It then
 * scans for receivers through SenderService and shows them on the radar views. A tapped device
 * either opens a DeviceNameDialog or gets the file list over the open session. Status callbacks,
 * QR scan results, the retry menu and the cancel dialog drive the rest. The progress layout's
 * visibility is the shared "transfer running" flag that the scan, click, retry and cancel paths
 * check before acting.
 */
package com.evdadex.share.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.dashboard.ClickObserver;
import com.ralrovo.phoneswitch.ui.activities.send.TransferBroadcastReceiver;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.OreoDeviceStatus;
import com.evdadex.share.util.PauseDataStore;
import com.ralrovo.phoneswitch.util.DataHelper;
import com.evdadex.share.util.PreferencesHolder;
import com.evdadex.share.views.RadarScanView;
import com.evdadex.share.views.RandomTextView;
import app.dispatch.PayloadSigner;
import app.dispatch.TransferManager;
import app.sender.SenderService;
import app.sharing.DeviceNameDialog;
import app.transfer.model.FileItem2;
import bridges.MultiHolder;
import callbacks.ActionListener;
import callbacks.SenderUi;
import callbacks.StatusListener;
import handlers.FragmentActionHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as SenderUi for SenderService callbacks and as ActionListener for the base class, which
 * calls back onStart2 or onStop2 after startScanning registers it.
 */
public class SenderDeviceActivity extends BaseShareActivity implements SenderUi, ActionListener {
    public static final int INITIAL_FLAG = 0;
    /**
     * Checked and cleared in onResume, so a request restarts scanning exactly once on the next
     * resume.
     */
    public boolean IS_RESUME_REQUESTED = false;
    public boolean IS_VIBRATION_ENABLED = true;
    public TransferBroadcastReceiver interruptReceiver;
    public String selectedDeviceAddress;
    public androidx.appcompat.app.AlertDialog alertDialog;


    /**
     * Filled only on the resume path. Its first entry's lastModified goes to cancelTransfer, and
     * the whole list is saved to a file when a connected device is tapped.
     */
    public final ArrayList<FileData> selectedFiles = new ArrayList<>();

    public RelativeLayout actionLayout, progressLayout;
    public TextView startButton, titleText, subtitleText, actionText;
    public RadarScanView radarScanView;
    public String selectedDeviceName;
    public RandomTextView randomTextView;
    public TextView deviceNameText;
    public DeviceNameDialog scanDialogFragment;
    public Vibrator vibrator;
    public boolean isTransferring;
    public boolean isWebShare = false;
    public SenderService senderService;
    public boolean transferStarted;
    public Chronometer transferTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IS_VIBRATION_ENABLED = true;
        setContentView(R.layout.activity_send);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<File> fileDataList = new ArrayList<>();

        isTransferring = false;

        if (getIntent() != null) {
            ArrayList<FileData> receivedList = (ArrayList<FileData>) getIntent().getSerializableExtra("files");

        }


        // TransferManager keeps a static context, so it is set again before each use of
        // TransferManager.instance in this class.
        TransferManager.appContext = SenderDeviceActivity.this;
        if (getIntent() != null) {
            isWebShare = getIntent().getBooleanExtra("webshare", false);
        }

        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        final String scheme = intent.getScheme();
        // A single shared stream. A missing URI or one that doesn't resolve to an existing file
        // shows the read-error dialog instead of sending.
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            final Uri streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("SenderDeviceActivity.handleSingleFile" + streamUri);
            if (streamUri == null) {
                showErrorDialog();
            } else {
                File file = resolveFile(SenderDeviceActivity.this, streamUri);
                if (file != null && file.exists()) {
                    final ArrayList<File> files = new ArrayList<>();
                    files.add(file);
                    DataHelper.sendFiles(files);
                } else {
                    showErrorDialog();
                }
            }


        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {

            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null && uris.size() != 0) {
                final ArrayList<File> files = new ArrayList<>();

                for (Uri uri : uris) {
                    File file = resolveFile(SenderDeviceActivity.this, uri);
                    if (file != null && file.exists()) {
                        files.add(file);
                    }
                }
                DataHelper.sendFiles(files);
            } else {
                showErrorDialog();
            }


        } else {

            // Plain launches pass a ready File list under "files_list"; when it is absent, nothing
            // is handed to DataHelper.
            fileDataList = (ArrayList<File>) getIntent().getSerializableExtra("files_list");
            if (fileDataList != null) DataHelper.sendFiles(fileDataList);
        }


        titleText = findViewById(R.id.h2);
        subtitleText = findViewById(R.id.h1);
        actionLayout = findViewById(R.id.layout_action);
        actionText = findViewById(R.id.path);
        ImageView iv_refresh = findViewById(R.id.iv_refresh);
        deviceNameText = findViewById(R.id.device_name);
        TextView h3Text = findViewById(R.id.h3);

        radarScanView = findViewById(R.id.radar_view);
        RecyclerView recyclerView = findViewById(R.id.rv_clients);
        ProgressBar progressBar = findViewById(R.id.progress);
        TextView title = findViewById(R.id.title);
        TextView subtitle = findViewById(R.id.subtitle);
        progressLayout = findViewById(R.id.progress_layout);
        transferTimer = findViewById(R.id.transfer_timer);
        startButton = findViewById(R.id.start_button);
        randomTextView = findViewById(R.id.rtv);
        TextView msg = findViewById(R.id.msg);
        // The hint differs by API level: the hotspot text from Android O on, the other text below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // code for Android O
            msg.setText(getResources().getString(R.string.hotspot));
        } else {
            msg.setText(getResources().getString(R.string.disable_auto));
        }


        randomTextView.setMode(1);
        // Taps on a device bubble go through onDeviceClicked, the same path that handles every
        // device selection.
        randomTextView.setOnRippleViewClickListener(new RandomTextView.onRippleViewClickListener() {
            @Override
            public void onRippleViewClicked(View view, ClientScanResult result) {
                onDeviceClicked(result);
            }


        });

        actionText.setOnClickListener(new LoadClickListener(this));

        // When no user name is stored, the capitalized manufacturer is saved as "user_name".
        // commit writes it synchronously, so later reads in this launch see it.
        if (PreferencesHolder.getInstance(this).getUserName() == null || PreferencesHolder.getInstance(this).getUserName().equals("")) {
            PreferencesHolder holder = PreferencesHolder.getInstance(this);
            String name = AppUtils.INSTANCE.capitalize(Build.MANUFACTURER);
            SharedPreferences.Editor editor = holder.preferences.edit();
            editor.putString("user_name", name);
            editor.commit();
        }

        startButton.setOnClickListener(new ResumeBroadcastListener(this));

        // Scanning starts on both paths below, before any paused transfer is reloaded.
        startScanning();

        // Resume path: the "key" extra selects the pause record, whose folders and file list are
        // pushed into TransferManager and its live data.
        if (getIntent().getBooleanExtra("isResume", false)) {


            String startPoint = getIntent().getStringExtra("key");
            // Load the saved transfer using its unique key
            PauseDataStore.INSTANCE.init(SenderDeviceActivity.this);
            FileItem2 saved = PauseDataStore.INSTANCE.loadPauseData(startPoint);

            TransferManager.appContext = SenderDeviceActivity.this;
            TransferManager transfer = TransferManager.instance;
            transfer.setFolders(saved.getFolders());

            selectedFiles.clear();
            // An empty or missing saved list shows the read-error dialog, but the empty
            // selectedFiles is still set on the transfer manager below.
            if (saved.getFileDataList() != null && saved.getFileDataList().size() > 0) {
                selectedFiles.addAll(saved.getFileDataList());
                String dt = selectedFiles.get(0).artist;
            } else {
                showErrorDialog();
            }
            TransferManager.appContext = SenderDeviceActivity.this;
            transfer.setFileDataList(selectedFiles);
            transfer.getFileListLiveData().setValue(selectedFiles);

        } else {

            TransferManager.appContext = SenderDeviceActivity.this;

            // Fresh launch: the file-list live data is observed with this activity as lifecycle
            // owner, so updates stop after destroy.
            LiveData fileListLiveData = TransferManager.instance.getFileListLiveData();
            fileListLiveData.observe(this, new ClickObserver(2, this, fileListLiveData));

        }
        // Listens for the app's "Sharing-Interupt" broadcast. It is registered as not exported and
        // unregistered in onDestroy.
        interruptReceiver = new TransferBroadcastReceiver(this, 1);
        ContextCompat.registerReceiver(this, interruptReceiver, new IntentFilter("Sharing-Interupt"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    public static File resolveFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }

        String path = null;
        if (cursor.moveToNext()) {
            try {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return TextUtils.isEmpty(path) ? null : new File(path);

    }

    /**
     * While the progress layout is showing and the service has a session, confirming cancels the
     * live transfer. Otherwise the dialog only cancels the scan, through FinishCallback.
     */
    public final void showCancelDialog() {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE && senderService.hasSession()) {
            showRetryDialog(R.string.cancel_sharing, R.string.are_you_sure_to_cancel_shareing, android.R.string.no, new StatusListener() {
                @Override
                public void onSuccess() {
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    bundle.putBoolean("SENDER_CANCEL", true);
                    // The peer is told first, with SENDER_CANCEL set, then the local transfer is
                    // cancelled using the first selected file's lastModified and the activity
                    // closes.
                    senderService.forwardSessionData(bundle);
                    TransferManager.appContext = SenderDeviceActivity.this;
                    TransferManager.instance.cancelTransfer(SenderDeviceActivity.this, true, selectedDeviceName, selectedFiles.get(0).lastModified, PayloadSigner.prefix);
                    finish();
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            showRetryDialog(R.string.cancel_scan, R.string.are_you_sure_to_cancel_shareing, R.string.cancel, new FinishCallback(this, 0));
        }
    }


    /**
     * From Android M on, the scan waits on the base class's storage permission request with this
     * activity as listener. Below M it starts at once unless this is a web share.
     */
    public final void startScanning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionListener = this;
            requestStoragePermissions();
        } else {

            if (!isWebShare) {
                startRadarScan();
            }

        }
    }

    /**
     * Does nothing while a transfer is shown. The service is created once and reused, startScan
     * runs here, and the service's InitTask runs on the shared thread pool.
     */
    public final void startRadarScan() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (senderService == null) {
            senderService = new SenderService(this, this);
        }
        senderService.isStopped = false;
        senderService.startScan();
        new SenderService.InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, senderService);
        // The rotation runnable is posted only when the radar was stopped, so a running radar
        // isn't given a second rotation loop.
        if (radarScanView.stopped) {
            radarScanView.handler.post(radarScanView.rotateRunnable);
        }
        radarScanView.stopped = false;
    }

    /**
     * Dismiss failures are only logged. The field is cleared either way, so later status callbacks
     * see no dialog.
     */
    public final void dismissScanDialog() {
        try {

            if (scanDialogFragment != null) scanDialogFragment.dismiss();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        scanDialogFragment = null;
    }

    public final void showErrorDialog() {
        showMessageDialog(
                R.string.title_file_read_error,
                R.string.msg_file_read_error,
                new MultiHolder(this, 10)
        );
    }

    /**
     * Ignored during a transfer. A result with flag set opens a DeviceNameDialog for its type.
     * Otherwise it needs an address and an open session, and the selection is saved to a file and
     * forwarded as LIST_TRANSFER with this device's name.
     */
    public final void onDeviceClicked(ClientScanResult result) {
        Log.e("SenderDeviceActivity", "Hello Error in onClickDevice ");
        dismissProgressDialog();

        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (result.flag) {
            DeviceNameDialog dialog = new DeviceNameDialog();
            Bundle arguments = new Bundle();
            arguments.putString("param1", result.type);
            dialog.setArguments(arguments);
            scanDialogFragment = dialog;
            scanDialogFragment.show(getSupportFragmentManager(), DeviceNameDialog.class.getName());
        } else {
            Log.e("SenderDeviceActivity", "Hello Error in onClickDevice getIpAddr = " + result.address);
            if (result.address != null) {
                Log.e("SenderDeviceActivity", "Hello Error in onClickDevice isConnected = " + senderService.hasSession());

                if (senderService.hasSession()) {
                    File file = AppUtils.saveTransferList(selectedFiles);
                    // If the list can't be saved, the click does nothing more: no bundle, no
                    // toast.
                    if (file == null) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "LIST_TRANSFER");
                    bundle.putString("name", deviceNameText.getText().toString());
                    bundle.putSerializable("FILE_PATH", file);
                    senderService.forwardSessionData(bundle);
                    // The receiver's type and extra are kept as the selected device's name and
                    // address for later cancel calls.
                    selectedDeviceName = result.type;
                    selectedDeviceAddress = result.extra;
                    showToast(getString(R.string.msg_connecting));
                } else {
                    showToast(getResources().getString(R.string.device_not_connected));
                }
            }
        }
    }

    /**
     * Acts only while the scan dialog is attached. CONNECTED just closes it.
     */
    public final void handleOreoStatus(OreoDeviceStatus oreoDeviceStatus) {
        dismissProgressDialog();
        Log.d("SenderDeviceActivity", "Hello dismissScanOreoFragment " + oreoDeviceStatus);
        if (scanDialogFragment != null && scanDialogFragment.isAdded()) {
            switch (oreoDeviceStatus) {
                case DISCONNECTED: {
                    DeviceNameDialog dialog = scanDialogFragment;
                    // The disconnect error is shown only once, guarded by secondaryDialog, and any
                    // earlier alert is dismissed first.
                    if (dialog.isAdded() && dialog.getContext() != null && dialog.secondaryDialog == null) {
                        Dialog errorDialog = dialog.alertDialog;
                        if (errorDialog != null) {
                            errorDialog.dismiss();
                        }
                        dialog.secondaryDialog = dialog.activity.showErrorDialog(dialog.getString(R.string.device_disconnected),
                                dialog.getString(android.R.string.ok), new MultiHolder(dialog, 3));
                    }
                    // The disconnect is broadcast as "Receiver-Paused" even when the dialog
                    // couldn't show its error.
                    sendBroadcast(new Intent("Receiver-Paused").putExtra("Transfer_Cancel", "Device_Disconnected"));

                    break;
                }
                case CONNECTED:
                    dismissScanDialog();
                    break;
                case UNABLE_TO_CONNECT: {
                    DeviceNameDialog dialog = scanDialogFragment;
                    // The alertDialog null check keeps repeated UNABLE_TO_CONNECT reports from
                    // stacking error dialogs.
                    if (dialog.isAdded() && dialog.getContext() != null && dialog.alertDialog == null) {
                        dialog.alertDialog = dialog.activity.showErrorDialog(dialog.getString(R.string.unable_to_connect),
                                dialog.getString(R.string.msg_file_read_error), new FragmentActionHandler(dialog, 3));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * A result is added only if fewer than 10 are shown and an equal one isn't already listed, yet
     * every call refreshes and vibrates for 100 ms. A null result clears the list.
     */
    public final void onDeviceFound(ClientScanResult result) {
        if (result != null) {
            randomTextView.setHeight(radarScanView.getHeight());
            if (randomTextView.results.size() < 10 && !randomTextView.results.contains(result)) {
                randomTextView.results.add(result);
            }

            randomTextView.refresh();
            // The vibrator is looked up on the first found device and reused after that.
            if (vibrator == null)
                vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));

            if (IS_VIBRATION_ENABLED)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                else vibrator.vibrate(100);
        } else {
            randomTextView.results.clear();
            randomTextView.refresh();
        }
    }

    /**
     * Stops the radar and detaches the service's view before clearing its connection, so no
     * callback reaches the UI during the reset. Errors are only logged.
     */
    public final void resetScan() {
        try {
            dismissProgressDialog();
            radarScanView.stop();
            if (senderService != null) {
                senderService.view = null;
                senderService.isStopped = true;
                senderService.clearConnection();
            }
            dismissScanDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Coming back to the foreground restarts the radar animation only when no transfer is
        // showing. onStop stops it.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            if (radarScanView.stopped) {
                radarScanView.handler.post(radarScanView.rotateRunnable);
            }
            radarScanView.stopped = false;
        }
    }

    @Override
    public final void onStart2() {
        // A web share never starts the radar scan.
        if (!isWebShare)
            startRadarScan();
    }


    /**
     * Location settings refused: there is nothing to scan with.
     */
    @Override
    public final void onStop2() {
        finish();
    }

    /**
     * The first progress of a transfer: the scan and its dialogs give way to the progress layout.
     */
    public final void onTransferStarted() {
        // The transfer flag and the progress layout are set together, so the checks on progress
        // visibility elsewhere treat the transfer as running.
        dismissProgressDialog();
        dismissScanDialog();
        radarScanView.stop();
        isTransferring = true;
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An ERROR from the link ends the transfer on this side.
     */
    public final void onTransferError() {
        // Stops the elapsed-time display and clears the flag. The progress layout stays visible.
        transferTimer.stop();
        isTransferring = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        radarScanView.stop();
    }

    @Override
    public final void onFinishRequested() {
        finish();
    }

    @Override
    public final void handleBackPressed() {
        // Back, like the toolbar home button, always goes through the cancel confirmation rather
        // than closing directly.
        Log.e("SenderDeviceActivity", "Hello Error in onBackPressed");
        showCancelDialog();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SenderDeviceActivity", "Error in onActivityResult");
        DeviceNameDialog dialog = scanDialogFragment;
        if (dialog != null) {
            Log.e("ScanOreoHotSpotFragment", "Error in onActivityResult");
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String contents = result.getContents();
                if (contents != null) {
                    // Scanned code holds two values separated by ':'
                    String[] parts = contents.split(":");
                    // The contents are split on ':' and the first two parts go to connect, for
                    // example "x:y" gives connect("x", "y") and "x:y:z" also uses only x and y. A
                    // value with no ':' gets the invalid-code toast.
                    if (parts.length > 1) {
                        dialog.connect(parts[0], parts[1]);
                    } else {
                        dialog.activity.showToast(dialog.getString(R.string.invalid_qr_code));
                    }
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sender, menu);
        // The share action is hidden and Retry is always shown, in black text.
        menu.findItem(R.id.action_share).setVisible(false);
        MenuItem retryItem = menu.findItem(R.id.retry);
        retryItem.setTitle(Html.fromHtml("<font color='#000000'>Retry</font>"));
        retryItem.setVisible(true);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.e("SenderDeviceActivity", "Hello Error in onDestroy");
        // Same teardown as resetScan: the view is detached and the service stopped before its
        // connection is cleared.
        if (senderService != null) {
            senderService.view = null;
            senderService.isStopped = true;
            senderService.clearConnection();
        }
        if (interruptReceiver != null) {
            unregisterReceiver(interruptReceiver);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.retry) {
            // Retry during a transfer hides itself and only shows a toast. Otherwise the scan is
            // reset and permission-gated scanning starts again.
            if (progressLayout.getVisibility() == View.VISIBLE) {
                showToast("Sharing is In-Progress");
                item.setVisible(false);
                return true;
            }
            resetScan();
            startScanning();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared before scanning, so a resume set off by the permission flow can't
        // loop.
        if (IS_RESUME_REQUESTED) {
            IS_RESUME_REQUESTED = false;
            startScanning();
        }
    }

}
