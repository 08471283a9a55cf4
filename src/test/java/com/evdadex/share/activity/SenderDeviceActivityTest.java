/*
 * Exercises the sender screen against a receiver running in the same process. Faked Wi-Fi shows
 * one hotspot on the radar, a tap opens the scan dialog and a scanned code is fed back as the
 * scanner's result. The test then fires Android's network callback by hand, and once the sender's
 * server socket is bound, a DeviceConnection connects to it over loopback. Receiver messages reach
 * a main-looper Handler and are kept in receiverEvents for assertions. PauseState.isRunning and
 * DataHelper.countData are statics shared by every test, so tearDown restores them, closes the
 * receiver and destroys each screen that start() built.
 */
package com.evdadex.share.activity;

import static testing.SentFiles.file;

import testing.MainLooper;
import testing.Wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.content.DialogInterface;
import android.app.AlertDialog;

import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppUtils;
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity;
import com.ralrovo.phoneswitch.util.DataHelper;
import com.ralrovo.phoneswitch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.PayloadSigner;
import app.share.net.DeviceConnection;
import app.share.net.ServerThread;
import com.evdadex.share.util.PauseDataStore;
import transfer.PauseState;
import app.sender.SenderService;

/** The send screen: the receiver's hotspot on the radar, its code scanned, the list and the files served. */
@RunWith(RobolectricTestRunner.class)
public class SenderDeviceActivityTest {
    /**
     * The Robolectric application, used for system services and for building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receiving side of the current transfer; set by serving() and torn down after each test.
     */
    private DeviceConnection receiver;
    /**
     * Bundles of every message the receiver posts, appended on the main looper and scanned by the
     * assertions.
     */
    private final List<Bundle> receiverEvents = new CopyOnWriteArrayList<>();

    @Before
    public void allow() {
        // Sets the prefix PayloadSigner uses for this run before any screen is started.
        PayloadSigner.prefix = "ANDROID_SENDER";
        Wifi.allowTransfer();
    }

    /**
     * Every controller built by start(), kept so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<SenderDeviceActivity>> screens = new ArrayList<>();

    private SenderDeviceActivity start(Intent intent) {
        ActivityController<SenderDeviceActivity> screen = Robolectric.buildActivity(SenderDeviceActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void tearDown() {
        // A test may leave the transfer paused; restoring the flag keeps the next test's transfer
        // from hanging.
        PauseState.isRunning = true;
        DataHelper.countData.setValue(0);
        if (receiver != null) receiver.tearDown();
        // Screens are destroyed after the receiver is closed, so each sender session ends with no
        // peer attached.
        for (ActivityController<SenderDeviceActivity> screen : screens) screen.pause().stop().destroy();
    }

    /**
     * Maps a sent file to where the receiver stores it: for externalStoragePath + "/Music/t.mp3",
     * the parent minus the storage prefix is "/Music", and the result is t.mp3 in
     * getCloneFolder("/Music"). The path is assumed to lie under externalStoragePath.
     */
    private static File received(FileData d) {
        File f = new File(d.path);
        return new File(AppUtils.getCloneFolder(f.getParent().substring(AppUtils.externalStoragePath.length())), f.getName());
    }

    /** Three files in two folders, shared from another app (SEND_MULTIPLE). */
    private static Intent sharedFiles() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>();
        // Sizes 12000, 5000 and 800 bytes, so completion can be checked by comparing lengths.
        streams.add(Uri.fromFile(file("/DCIM/Camera", "s.jpg", 12000)));
        streams.add(Uri.fromFile(file("/Music", "t.mp3", 5000)));
        streams.add(Uri.fromFile(file("/Music", "u.mp3", 800)));
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
    }

    /** From the radar to a served list: tap the hotspot, scan its code, Android joins, the receiver connects. */
    private SenderDeviceActivity serving(Intent intent, Handler receiverSide) throws Exception {
        SenderDeviceActivity activity = radarWithHotspot(intent);
        // Tapping scan in the dialog starts the scanner for a result, which the next line reads
        // back.
        activity.scanDialogFragment.getView().findViewById(com.evdadex.share.R.id.devicenamescren_scan).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The code holds the hotspot name, then a colon and a key; a code without the key part is
        // refused, as aCodeWithoutKeyIsRefused checks.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AndroidShare_4821:k3y5ecret"));
        // scanReceiver is cleared once the hotspot from the code is handled, which must happen
        // before the network is reported.
        MainLooper.waitFor(20000, () -> activity.senderService.scanReceiver == null);
        // Stands in for Android joining the hotspot; the service starts its transfer session only
        // after this callback.
        activity.senderService.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
        // Connecting before the server socket is bound would fail, so this waits for the session,
        // its socket and the bind.
        MainLooper.waitFor(20000, () -> activity.senderService.transferSession != null
                && activity.senderService.transferSession.serverThread.serverSocket != null
                && activity.senderService.transferSession.serverThread.serverSocket.isBound());
        receiver = new DeviceConnection(receiverSide);
        // The name carries the hotspot name scanned above.
        receiver.deviceName = "PixelOREOAndroidShare_4821";
        receiver.thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Connects over loopback to the port ServerThread listens on.
        receiver.connect(InetAddress.getByName("127.0.0.1"), ServerThread.PORT);
        return activity;
    }

    /**
     * A receiver handler that only records each message's data.
     */
    private Handler recorder() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receiverEvents.add(msg.getData());
            }
        };
    }

    @Test
    public void joinsTheScannedHotspotAndServesTheListAndEveryFile() throws Exception {
        File history = new File(AppUtils.getCloneFolder("History"), "history");
        // The history file is written when a transfer finishes, so deleting it first lets its
        // existence mark this run's completion.
        history.delete();
        SenderDeviceActivity activity = serving(sharedFiles(), recorder());
        ArrayList<FileData> list = activity.selectedFiles;
        assertEquals(3, list.size());
        // Done when every received file has its full size and the history exists.
        MainLooper.waitFor(20000, () -> list.stream().allMatch(d -> received(d).length() == d.getTotalSize()) && history.exists());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
        for (FileData d : list) {
            assertArrayEquals(Files.readAllBytes(new File(d.path).toPath()), Files.readAllBytes(received(d).toPath()));
            // The sender marks each delivered entry as shared.
            assertTrue(d.shared);
        }
    }

    @Test
    public void cancellingAsksStopsAndSavesTheTransferForAResume() throws Exception {
        SenderDeviceActivity activity = serving(sharedFiles(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receiverEvents.add(msg.getData());
                // the receiver holds the transfer after the first file
                if ("FILE_TRANSFER_COMPLETE".equals(msg.getData().getString("TYPE")) && msg.getData().getInt("POSITION", -1) == 0) {
                    PauseState.isRunning = false;
                }
            }
        });
        // Waits until the hold has taken effect and the screen reports that the transfer has
        // started.
        MainLooper.waitFor(20000, () -> !PauseState.isRunning && activity.transferStarted);
        // Copied because the screen's list goes away with the cancelled session.
        ArrayList<FileData> list = new ArrayList<>(activity.selectedFiles);
        PauseDataStore.INSTANCE.init(app);
        SharedPreferences saved = PauseDataStore.INSTANCE.getPrefs();
        // Emptied so the NEW_ENTRY flag and the single "_file_ref" key seen below can only come
        // from this cancel.
        saved.edit().clear().commit();
        activity.handleBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back press asks for confirmation with the cancel_sharing message.
        assertEquals(activity.getString(R.string.cancel_sharing), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // NEW_ENTRY is written when the cancelled transfer has been saved for a resume.
        MainLooper.waitFor(20000, () -> saved.getBoolean("NEW_ENTRY", false));
        assertTrue(activity.isFinishing());
        // Released so the resumed session is not held like this one.
        PauseState.isRunning = true;

        String key = null;
        // Strips the suffix to get the saved transfer's key, e.g. "abc_file_ref" gives "abc"; the
        // cleared preferences leave one such key, and with several the last one read would win.
        for (String k : saved.getAll().keySet()) if (k.endsWith("_file_ref")) key = k.substring(0, k.length() - "_file_ref".length());
        receiver.tearDown();
        // Closes the first screen now, so tearDown does not destroy it a second time.
        screens.remove(0).pause().stop().destroy();
        // the cancelled session's Wi-Fi reset, a background task, is over before the resume turns Wi-Fi on
        MainLooper.waitFor(20000, () -> !app.getSystemService(WifiManager.class).isWifiEnabled());
        File first = received(list.get(0));
        // Deleting the first file, which was delivered before the hold, lets the resume show it is
        // not sent again.
        assertTrue(first.delete());
        File history = new File(AppUtils.getCloneFolder("History"), "history");
        history.delete();

        // the resume serves the saved list again, but only the files the receiver has not got
        Intent resume = new Intent(app, SenderDeviceActivity.class).putExtra("isResume", true).putExtra("key", key);
        SenderDeviceActivity again = serving(resume, recorder());
        // The resumed list keeps the saved order.
        for (int i = 0; i < list.size(); i++) assertEquals(list.get(i).path, again.selectedFiles.get(i).path);
        MainLooper.waitFor(20000, () -> history.exists());
        // Still missing after the resume, which proves the file already received was skipped.
        assertFalse(first.exists());
        for (FileData d : list.subList(1, list.size())) {
            assertArrayEquals(Files.readAllBytes(new File(d.path).toPath()), Files.readAllBytes(received(d).toPath()));
        }
    }

    @Test
    public void theSendScreensPauseButtonHoldsTheFilesUntilItIsPressedAgain() throws Exception {
        File history = new File(AppUtils.getCloneFolder("History"), "history");
        history.delete();
        // tearDown sets this back to 0.
        DataHelper.countData.setValue(1);
        ActivityController<SendActivity> progress = Robolectric.buildActivity(SendActivity.class).setup();
        TextView pause = progress.get().findViewById(R.id.txt_pause_resume_share);
        // Pressing it clears PauseState.isRunning and switches the label to Resume, as the next
        // asserts check.
        pause.performClick();
        assertFalse(PauseState.isRunning);
        assertEquals(progress.get().getString(R.string.resume), pause.getText().toString());

        SenderDeviceActivity activity = serving(sharedFiles(), recorder());
        // Gives the real server and receiver threads a second in which, without the pause, a file
        // would have arrived.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiverEvents.stream().noneMatch(b -> "FILE_TRANSFER_COMPLETE".equals(b.getString("TYPE"))));

        // Pressing again sets the flag back and the held files are sent.
        pause.performClick();
        assertTrue(PauseState.isRunning);
        assertEquals(progress.get().getString(R.string.pause), pause.getText().toString());
        ArrayList<FileData> list = activity.selectedFiles;
        MainLooper.waitFor(20000, () -> list.stream().allMatch(d -> received(d).length() == d.getTotalSize()) && history.exists());
        // Destroyed here because tearDown only closes the screens built by start().
        progress.pause().stop().destroy();
    }

    /**
     * Fakes one hotspot in range and joined, starts the screen and taps that hotspot's view on the
     * radar, returning once the scan dialog is added.
     */
    private SenderDeviceActivity radarWithHotspot(Intent intent) throws Exception {
        Wifi.inRange("AndroidShare_4821");
        Wifi.joined("AndroidShare_4821");
        SenderDeviceActivity activity = start(intent);
        // One child means the single fake hotspot has been placed on the radar.
        MainLooper.waitFor(20000, () -> activity.randomTextView.getChildCount() == 1);
        activity.randomTextView.getChildAt(0).performClick();
        MainLooper.waitFor(20000, () -> activity.scanDialogFragment != null && activity.scanDialogFragment.isAdded());
        return activity;
    }

    @Test
    public void aCodeWithoutKeyIsRefused() throws Exception {
        // A null intent starts the screen with no shared files.
        SenderDeviceActivity activity = radarWithHotspot(null);
        activity.scanDialogFragment.getView().findViewById(com.evdadex.share.R.id.devicenamescren_scan).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A code without the colon and key is refused with a toast, and no connection starts.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AndroidShare_4821"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.senderService.isConnecting);
    }

    @Test
    public void wifiOffAsksToOpenItsSettings() throws Exception {
        // With Wi-Fi off, the screen shows its own dialog instead of scanning.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        SenderDeviceActivity activity = start(null);
        MainLooper.waitFor(20000, () -> activity.alertDialog != null);
        assertEquals(activity.getString(R.string.wifi_off_message),
                ((TextView) activity.alertDialog.findViewById(android.R.id.message)).getText().toString());
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system Wi-Fi panel, and the flag below records that a
        // resume was requested.
        assertEquals("android.settings.panel.action.WIFI", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.IS_RESUME_REQUESTED);
    }

    @Test
    public void aFullDiskOnTheReceiverEndsTheSendScreen() throws Exception {
        SenderDeviceActivity activity = start(null);
        // A handler bound to the screen's service, so a bundle posted through any DeviceConnection
        // reaches that service as if it came from the receiver.
        SenderService.MessageHandler handler = new SenderService.MessageHandler();
        handler.service = activity.senderService;
        Bundle lowMemory = new Bundle();
        lowMemory.putString("TYPE", "DEVICE_LOW_MEMORY");
        // A DEVICE_LOW_MEMORY message makes the screen show the low_memory dialog, whose button
        // finishes it.
        new DeviceConnection(handler).postToUi(lowMemory);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.low_memory), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
