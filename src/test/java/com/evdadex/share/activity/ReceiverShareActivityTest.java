package com.evdadex.share.activity;

import static testing.SentFiles.entry;
import static testing.SentFiles.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.share.R;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.FileUtils;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity;
import com.ralrovo.phoneswitch.ui.activities.TransferCompleteActivity;
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.MainLooper;
import testing.SentFiles;
import testing.Wifi;
import app.dispatch.PayloadSigner;
import app.share.net.DeviceConnection;
import app.share.net.ServerThread;

/** The receive screen: hotspot code, the sender found on the hotspot network, the list and the files. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceConnection sender;
    /**
     * Holds the messages the sender side records; a copy-on-write list lets those appends and the
     * test's later reads happen without locking.
     */
    private final List<Bundle> senderEvents = new CopyOnWriteArrayList<>();
    /**
     * Read by the sender side through a supplier, so it serves whatever list is assigned here
     * before the connection is used.
     */
    private ArrayList<FileData> list;

    @Before
    public void allow() {
        // PayloadSigner.prefix is static, so it is set again before every test, along with the
        // Wi-Fi state the transfer needs.
        PayloadSigner.prefix = "ANDROID_RECEIVER";
        Wifi.allowTransfer();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        if (sender != null) sender.tearDown();
        // Each recorded screen goes through pause, stop and destroy so its lifecycle cleanup runs
        // before the next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private ReceiverShareActivity start() {
        // setup runs create, start and resume; the controller is kept so tearDown can end it, and
        // idle runs the work those steps post.
        ActivityController<ReceiverShareActivity> screen = Robolectric.buildActivity(ReceiverShareActivity.class).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static String qrText(ImageView view) throws Exception {
        // Throws a ClassCastException if the view does not hold a bitmap drawable, and decode
        // throws if no QR code is found in the pixels.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }



    @Test
    public void showsTheHotspotCodeThenReceivesTheListAndEveryFile() throws Exception {
        File a = file("/DCIM/Camera", "a.jpg", 9000);
        File b = file("/Documents", "b.txt", 600);
        File c = file("/Documents", "c.pdf", 3000);
        list = new ArrayList<>(List.of(entry(a), entry(b), entry(c)));
        // The first entry's checksum and lastModified are set by hand, lastModified to the summed
        // length of the three files.
        list.get(0).checksum = "{}";
        list.get(0).lastModified = a.length() + b.length() + c.length();
        sender = new DeviceConnection(SentFiles.senderSide(senderEvents, () -> sender, () -> list));
        sender.deviceName = "Sender";
        sender.thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        sender.serverThread = new ServerThread(sender, "127.0.0.1");
        // The receiver can connect only once the server socket is bound, so the test waits up to
        // 20 s for it.
        MainLooper.waitFor(20000, () -> sender.serverThread.serverSocket != null && sender.serverThread.serverSocket.isBound());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_tutorial", true).commit();
        // Set up before the receive screen, with single_tutorial stored as true just before, and
        // recorded so tearDown ends it too.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(home);
        ReceiverShareActivity activity = start();
        // Reports a started hotspot with this name and password; idle then lets the screen show
        // them.
        new ReceiverHotspotCallback(activity).onStarted(Wifi.reservation("AndroidShare_4821", "k3y5ecret"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("AndroidShare_4821", ((TextView) activity.findViewById(R.id.tvSSIDTextView)).getText().toString());
        assertEquals("k3y5ecret", ((TextView) activity.findViewById(R.id.btnCopySSIDTextView)).getText().toString());
        // The QR code carries the name and the password joined by a colon.
        assertEquals("AndroidShare_4821:k3y5ecret", qrText(activity.findViewById(R.id.toolbar_receiver_share)));
        assertNotNull(shadowOf(app).getNextStartedService());

        // the subnet sweep finds the sender on the hotspot network
        Intent found = new Intent("IPDetectReceiver").putExtra("device_ip_found", true)
                .putExtra("hotspot_IP_Client_Result", new ClientScanResult("127.0.0.1", "", ""));
        activity.scanReceiver.onReceive(app, found);
        // the list opens the progress screen through the home screen
        MainLooper.waitFor(20000, () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        // Built from the intent the home screen started, so the progress screen gets the same
        // extras.
        ActivityController<SendActivity> progress = Robolectric.buildActivity(SendActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        screens.add(progress);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        assertEquals(3, rows.getAdapter().getItemCount());
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout at 480 by 800 then creates
        // the row views read below.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        TextView size = rows.getChildAt(0).findViewById(R.id.item_size);
        assertEquals(FileUtils.formatFileSize(a.length()), size.getText().toString());
        // the entries, kept apart: the completion empties the screen's list
        List<FileData> arrived = new ArrayList<>(activity.transferList);
        // with the clock running, the progress screen stays until it opens "Files received"
        long end = System.currentTimeMillis() + 20000;
        // Each pass moves the main looper 50 ms ahead and sleeps 10 ms of real time so work off
        // the main thread can advance. The loop fails if the progress screen finishes first or if
        // 20 s of real time pass.
        while (shadowOf(progress.get()).peekNextStartedActivity() == null) {
            assertFalse(progress.get().isFinishing());
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        Intent done = shadowOf(progress.get()).getNextStartedActivity();
        assertEquals(TransferCompleteActivity.class.getName(), done.getComponent().getClassName());
        // The completion screen is told that this side received.
        assertFalse(done.getBooleanExtra("IS_SENDER", true));
        assertEquals(4, senderEvents.stream().filter(e -> "FILE_TRANSFER_COMPLETE".equals(e.getString("TYPE"))).count());
        // Every entry in the copy taken before completion is marked shared.
        for (FileData d : arrived) assertTrue(d.shared);
        for (File f : new File[]{a, b, c}) {
            // The folder is the parent path relative to external storage; for example, a file
            // under the external root's /DCIM/Camera must arrive in getCloneFolder("/DCIM/Camera")
            // under the same name, with the same bytes.
            String folder = f.getParent().substring(AppUtils.externalStoragePath.length());
            assertArrayEquals(Files.readAllBytes(f.toPath()),
                    Files.readAllBytes(new File(AppUtils.getCloneFolder(folder), f.getName()).toPath()));
        }
    }
    private ReceiverShareActivity receiving() {
        // Puts the screen in the started-hotspot state that the message tests begin from.
        ReceiverShareActivity activity = start();
        new ReceiverHotspotCallback(activity).onStarted(Wifi.reservation("AndroidShare_4821", "k3y5ecret"));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A message of the link, handed to the screen as DeviceConnection hands them. */
    private static void fromLink(ReceiverShareActivity activity, Bundle message) {
        // The DeviceConnection serves only to post the bundle through the screen's handler; idle
        // then lets the handler run.
        new DeviceConnection(activity.getMessageHandler()).postToUi(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle message(String type) {
        Bundle b = new Bundle();
        // Each link message names its kind under TYPE.
        b.putString("TYPE", type);
        return b;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans newest first and returns null when nothing with the action was sent, in which case
        // the caller's getStringExtra or getBooleanExtra throws NullPointerException.
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    private static String dialogText() {
        // Reads the message view of the most recent dialog by the framework id
        // android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aFullDiskAndAPeerThatLeavesEndInTheirMessages() {
        ReceiverShareActivity activity = receiving();
        fromLink(activity, message("DEVICE_LOW_MEMORY"));
        assertEquals(activity.getString(R.string.dialog_message_low_memory), dialogText());
        Bundle gone = message("DEVICE_DISCONNECTED");
        gone.putString("ip", "127.0.0.1");
        fromLink(activity, gone);
        // A disconnect carrying the peer's ip makes the screen broadcast Receiver-Paused with
        // Transfer_Cancel set to Receiver.
        assertEquals("Receiver", lastBroadcast("Receiver-Paused").getStringExtra("Transfer_Cancel"));
    }

    @Test
    public void theSendersPauseReachesTheScreensAndSilenceOffersTryAgain() {
        ReceiverShareActivity activity = receiving();
        Bundle pause = message("FILE_TRANSFER_PAUSE");
        // The same bundle is sent twice; the broadcast's isResumed follows TRANSFER_PAUSE, false
        // and then true.
        pause.putBoolean("TRANSFER_PAUSE", false);
        fromLink(activity, pause);
        assertFalse(lastBroadcast("Receiver-Paused").getBooleanExtra("isResumed", true));
        pause.putBoolean("TRANSFER_PAUSE", true);
        fromLink(activity, pause);
        assertTrue(lastBroadcast("Receiver-Paused").getBooleanExtra("isResumed", false));

        // Advances the clock 181 s with no further messages. After that, the screen shows the
        // no-data dialog and the stopped status and drops its hotspot reservation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(activity.getString(R.string.no_data_received_new), dialogText());
        assertEquals(activity.getString(R.string.status_stop_receiver), activity.statusText.getText().toString());
        assertNull(activity.hotspotReservation);
    }

    @Test
    public void deniedPermissionsAreExplained() {
        shadowOf(app).denyPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ReceiverShareActivity activity = start();
        // With the nearby Wi-Fi permission denied, the screen creates no wifiHelper and asks for
        // permissions instead.
        assertNull(activity.wifiHelper);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        // Denies only NEARBY_WIFI_DEVICES and grants every other permission that was asked for.
        for (int i = 0; i < asked.length; i++) {
            answers[i] = Manifest.permission.NEARBY_WIFI_DEVICES.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Delivers the answers with request code 201; the screen then shows the permanent-denial
        // message.
        activity.onRequestPermissionsResult(201, asked, answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permission_denied_permanent_message), dialogText());
    }
}
