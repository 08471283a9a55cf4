/*
 * Each test builds source files through SentFiles, pairs two DeviceConnection objects over
 * loopback, and watches the Bundles that their Handlers get on the main looper. MainLooper.waitFor
 * polls until the count of a TYPE reaches the expected value, and count and last then pick events
 * out by TYPE. The tests cover a full send, pause and resume through the process-wide PauseState
 * flag, refused paths that leave the target folder, a peer leaving mid-file, the iOS packet
 * format, the pause data saved after a cancel, and the history written after a finished transfer.
 * tearDown resets the shared flag and closes both sides.
 */
package app.share.net;

import static testing.SentFiles.entry;
import static testing.SentFiles.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import app.dispatch.PayloadSigner;
import app.dispatch.TransferManager;
import app.dispatch.TransferProgress;
import app.sender.SenderService;
import app.transfer.model.ReceivedFileData;
import app.share.receive.ServerListener;

import app.gallery.model.CategoryData;
import app.gallery.model.FoldersData;
import app.transfer.model.FileItem2;

import com.evdadex.share.models.FileData;
import com.evdadex.share.models.TransferFileData;
import com.evdadex.share.util.PauseDataStore;
import com.evdadex.share.util.TransferPrefs;
import com.google.gson.Gson;
import com.evdadex.share.util.SavePauseDataTask;
import com.evdadex.share.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import testing.MainLooper;
import testing.SentFiles;
import testing.Wifi;
import transfer.PauseState;

/**
 * The Android wire format between a sender (ServerThread on its Wi-Fi address) and a receiver
 * (ClientThread) of this app over a loopback socket.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by connectTo or directly by a test; tearDown closes whichever of the two was set.
     */
    private DeviceConnection sender, receiver;
    /**
     * Handlers append to these while the polling predicates iterate them; copy-on-write iterators
     * work on a snapshot and so never fail on a concurrent add.
     */
    private final List<Bundle> senderEvents = new CopyOnWriteArrayList<>();
    private final List<Bundle> receiverEvents = new CopyOnWriteArrayList<>();
    /**
     * The entries that the sender side serves; each test sets it before connecting.
     */
    private ArrayList<FileData> list;

    @After
    public void tearDown() {
        // The flag is process-wide and pausedOnTheList clears it; if a test ended with it false,
        // the send loops of the next test would wait.
        PauseState.isRunning = true;
        if (receiver != null) receiver.tearDown();
        if (sender != null) sender.tearDown();
    }

    /** The sender's own address as the code reads it from the Wi-Fi state (loopback here). */
    private String wifiAddress() {
        Wifi.joined("PhoneSwitch");
        return AppUtils.getConnectedHotspotIp(context, context.getSystemService(WifiManager.class), true);
    }


    /** The sender's side: the receiver's DEVICE_INFO brings the list, each ack the next file. */
    private Handler senderHandler() {
        // The suppliers are read when a message arrives, not now: connect builds this handler
        // before connectTo assigns sender.
        return SentFiles.senderSide(senderEvents, () -> sender, () -> list);
    }

    private Handler recorder(List<Bundle> events) {
        // Only records each message's Bundle and answers nothing, so the side that uses it just
        // observes.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.getData());
            }
        };
    }

    /** The receiver's side, recording; it pauses the transfer once the list is in. */
    private Handler pausedOnTheList() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receiverEvents.add(msg.getData());
                // Once the receiver holds the list, the flag goes false and the sender's loop
                // waits before streaming file bytes; the test sets it true again to resume.
                if ("LIST_TRANSFER".equals(msg.getData().getString("TYPE"))) {
                    PauseState.isRunning = false;
                }
            }
        };
    }

    private void connect(Handler receiverHandler) throws Exception {
        // The usual pairing: a fresh sender connection driven by senderHandler.
        connectTo(new DeviceConnection(senderHandler()), receiverHandler);
    }

    private void connectTo(DeviceConnection senderConnection, Handler receiverHandler) throws Exception {
        sender = senderConnection;
        sender.deviceName = "Sender";
        sender.thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The receiver's name is what the sender later sees in DEVICE_INFO.
        receiver = new DeviceConnection(receiverHandler);
        receiver.deviceName = "ReceiverOREOAndroidShare_1";
        receiver.thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The port is fixed; another run on this machine may hold it for a while.
        for (int attempt = 0; attempt < 100; attempt++) {
            sender.serverThread = new ServerThread(sender, wifiAddress());
            // join(300) waits at most 300 ms; a server thread that stays alive is then checked for
            // a bound socket, and one that failed is stopped and replaced. With 100 attempts this
            // waits up to about 30 s.
            sender.serverThread.thread.join(300);
            if (sender.serverThread.serverSocket != null && sender.serverThread.serverSocket.isBound()) break;
            sender.serverThread.stop();
        }
        assertTrue("port 32988 busy", sender.serverThread.serverSocket.isBound());
        // The receiver dials loopback on the same fixed port that the sender's server bound.
        receiver.connect(InetAddress.getByName("127.0.0.1"), ServerThread.PORT);
    }

    private static int count(List<Bundle> events, String type) {
        int n = 0;
        for (Bundle b : events) if (type.equals(b.getString("TYPE"))) n++;
        return n;
    }

    /**
     * Returns the most recent event of that TYPE, or null when there is none.
     */
    private static Bundle last(List<Bundle> events, String type) {
        Bundle found = null;
        for (Bundle b : events) if (type.equals(b.getString("TYPE"))) found = b;
        return found;
    }

    /**
     * Maps a source file to where the receiver writes it, for example <external
     * storage>/DCIM/Camera/a.jpg to getCloneFolder("/DCIM/Camera")/a.jpg. The source must lie
     * under AppUtils.externalStoragePath.
     */
    private static File received(File source) {
        String folder = source.getParent().substring(AppUtils.externalStoragePath.length());
        return new File(AppUtils.getCloneFolder(folder), source.getName());
    }

    @Test
    public void sendsTheListThenEveryFileIntoTheSendersFolders() throws Exception {
        File a = file("/DCIM/Camera", "a.jpg", 10000);
        File b = file("/Documents", "b.txt", 700);
        File empty = file("/Documents", "empty.txt", 0);
        list = new ArrayList<>(List.of(entry(a), entry(b), entry(empty)));
        connect(recorder(receiverEvents));

        // Four completions: one for the list file, then one for each of the three files, the empty
        // one included.
        MainLooper.waitFor(15000, () -> count(senderEvents, "FILE_TRANSFER_COMPLETE") == 4);

        Bundle info = last(senderEvents, "DEVICE_INFO");
        assertEquals("ReceiverOREOAndroidShare_1", info.getString("name"));
        assertEquals("127.0.0.1", info.getString("ip"));
        // LIST_TRANSFER carries in "pic" the path of the list file saved under the sender's device
        // name.
        assertTrue(new File(last(receiverEvents, "LIST_TRANSFER").getString("pic")).getPath()
                .endsWith("Clone Phone/.Profiles/Sender_transferList.txt"));
        for (File f : new File[]{a, b, empty}) {
            assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(received(f).toPath()));
        }
        // Here total = 10000 + 700 = 10700 bytes. Progress totals count in hundredths, 1,070,000
        // on both sides, while the receiver's final completion reports the plain 10700.
        long total = a.length() + b.length();
        assertEquals(total * 100, last(senderEvents, "FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS_TOTAL"));
        assertEquals(total * 100, last(receiverEvents, "FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS_TOTAL"));
        assertEquals(total, last(receiverEvents, "FILE_TRANSFER_COMPLETE").getLong("FILE_PROGRESS_TOTAL"));
        // A clean finish sends no disconnect event.
        assertEquals(0, count(receiverEvents, "DEVICE_DISCONNECTED"));
    }

    @Test
    public void pausingStopsTheBytesAndResumingFinishesTheFile() throws Exception {
        File big = file("/Movies", "big.mp4", 400000);
        list = new ArrayList<>(List.of(entry(big)));
        connect(pausedOnTheList());
        // Pausing on the list lets the receiver create the target file but not fill it.
        MainLooper.waitFor(15000, () -> received(big).exists());
        // The sleep and idle let any progress message still queued arrive before the counts are
        // checked, so a zero length here really means no bytes moved.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(receiverEvents, "FILE_TRANSFER_PROGRESS"));
        assertEquals(0, received(big).length());

        PauseState.isRunning = true;
        // Two completions: the list and the file, whose bytes must all arrive after the resume.
        MainLooper.waitFor(15000, () -> count(senderEvents, "FILE_TRANSFER_COMPLETE") == 2);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(received(big).toPath()));
    }

    @Test
    public void aFolderWithDotDotIsRefused() throws Exception {
        // The source folder starts with "/../", so the target would lie above the clone root.
        list = new ArrayList<>(List.of(entry(file("/../outside", "evil.txt", 50))));
        connect(recorder(receiverEvents));
        MainLooper.waitFor(15000, () -> count(receiverEvents, "DEVICE_DISCONNECTED") > 0);
        // Only the list completes; the receiver disconnects instead of writing the file.
        assertEquals(1, count(receiverEvents, "FILE_TRANSFER_COMPLETE"));
        assertFalse(new File(AppUtils.getCloneFolder("/../outside"), "evil.txt").exists());
    }

    @Test
    public void aNameLeavingTheTargetFolderIsRefused() throws Exception {
        File apk = file("/Download", "app.apk", 50);
        // The entry path gives the file the name ../../../escaped, which would resolve above the
        // Apps clone folder.
        list = new ArrayList<>(List.of(entry(new File("/app:../../../escaped:" + apk.getAbsolutePath()))));
        connect(recorder(receiverEvents));
        MainLooper.waitFor(15000, () -> count(receiverEvents, "DEVICE_DISCONNECTED") > 0);
        assertEquals(1, count(receiverEvents, "FILE_TRANSFER_COMPLETE"));
        assertFalse(new File(AppUtils.getCloneFolder("Apps"), "../../../escaped.apk").exists());
    }

    @Test
    public void aPeerLeavingMidFileEndsWithDeviceDisconnectedAndNoCompletion() throws Exception {
        File big = file("/Movies", "cut.mp4", 400000);
        list = new ArrayList<>(List.of(entry(big)));
        connect(pausedOnTheList());
        MainLooper.waitFor(15000, () -> received(big).exists());
        // The sender drops while paused mid-file; closing its socket ends the receiver's read.
        sender.tearDown();
        sender.socket.close();
        MainLooper.waitFor(15000, () -> count(receiverEvents, "DEVICE_DISCONNECTED") > 0);
        assertEquals(1, count(receiverEvents, "FILE_TRANSFER_COMPLETE"));
        // The partial file stays shorter than its source, and no completion beyond the list's is
        // reported.
        assertTrue(received(big).length() < big.length());
    }

    @Test
    public void theIosPacketFormatCarriesTheListThenTheFiles() throws Exception {
        // This prefix switches the link to the iOS packet format; the finally block puts "" back
        // so later tests use the Android format.
        PayloadSigner.prefix = "IOS_SENDER";
        try {
            File a = file("/Pictures", "p.png", 9000);
            File b = file("/Music", "s.mp3", 300);
            File empty = file("/Music", "e.mp3", 0);
            list = new ArrayList<>(List.of(entry(a), entry(empty), entry(b)));
            // The extension field names the receiver's target folder for each entry.
            list.get(0).extension = "Images";
            list.get(1).extension = "Audios";
            list.get(2).extension = "Audios";
            receiver = new DeviceConnection(recorder(receiverEvents));
            receiver.deviceName = "Receiver";
            // Here the receiver listens, through ServerListener on the Wi-Fi address, and the
            // sender dials it, so the test waits for the bound socket before connecting.
            ServerListener server = new ServerListener(receiver, wifiAddress());
            receiver.serverWorker = server;
            MainLooper.waitFor(15000, () -> server.getServerSocket() != null && server.getServerSocket().isBound());

            sender = new DeviceConnection(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    senderEvents.add(b);
                    int next = b.getInt("POSITION", -1);
                    // Each NEXT_FILE_TRANSFER names the position to send; the sender answers with
                    // a header for that entry and stops at list.size(), position 3 here.
                    if ("NEXT_FILE_TRANSFER".equals(b.getString("TYPE")) && next < list.size()) {
                        FileData d = list.get(next);
                        Bundle data = new Bundle();
                        data.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                        data.putInt("POSITION", next);
                        data.putString("FOLDER_NAME", d.extension);
                        data.putString("FILE_NAME", d.title);
                        data.putString("FILE_SIZE", String.valueOf(d.getTotalSize()));
                        // The file to stream is taken from the entry's mimeType field.
                        data.putSerializable("FILE_PATH", new File(d.mimeType));
                        data.putString("PLATFORM", "Android");
                        // The receiver returns this string in its completion; the last one, for
                        // position 2, must read "Images,0,2".
                        data.putString("CATEGORY_DATA_STRING", "Images,0," + next);
                        sender.send(data);
                    }
                }
            });
            File listFile = AppUtils.saveTransferList(list);
            Bundle send = new Bundle();
            send.putString("TYPE", "LIST_TRANSFER");
            send.putInt("POSITION", -1);
            send.putString("FOLDER_NAME", "LIST_TRANSFER");
            send.putString("FILE_NAME", listFile.getName());
            send.putString("FILE_SIZE", String.valueOf(listFile.length()));
            send.putSerializable("FILE_PATH", listFile);
            send.putString("PLATFORM", "Android");
            send.putString("CATEGORY_DATA_STRING", "-1,-1,-1");
            // The LIST_TRANSFER header goes out as soon as the connection opens, with position -1
            // and the folder LIST_TRANSFER.
            sender.pendingBundle = send;
            sender.connect(InetAddress.getByName("127.0.0.1"), ServerThread.PORT);

            // Four requests: one after the list, then one after each of the three files, the last
            // asking for position 3.
            MainLooper.waitFor(15000, () -> count(senderEvents, "NEXT_FILE_TRANSFER") == 4);
            assertEquals("Receiver", senderEvents.get(0).getString("name"));
            assertArrayEquals(Files.readAllBytes(listFile.toPath()),
                    Files.readAllBytes(new File(AppUtils.getCloneFolder("LIST_TRANSFER"), listFile.getName()).toPath()));
            assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(AppUtils.getCloneFolder("Images"), "p.png").toPath()));
            assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(AppUtils.getCloneFolder("Audios"), "s.mp3").toPath()));
            // The empty entry still produces a file, zero bytes long.
            assertEquals(0, new File(AppUtils.getCloneFolder("Audios"), "e.mp3").length());
            Bundle done = last(receiverEvents, "FILE_TRANSFER_COMPLETE");
            assertEquals(2, done.getInt("POSITION"));
            assertEquals("Images,0,2", done.getString("CATEGORY_DATA_STRING"));
            // Totals count in hundredths: (9000 + 300) * 100 = 930,000.
            assertEquals((a.length() + b.length()) * 100, last(senderEvents, "FILE_TRANSFER_PROGRESS").getLong("FILE_PROGRESS_TOTAL"));
        } finally {
            receiver.tearDown();
            sender.tearDown();
            PayloadSigner.prefix = "";
        }
    }

    @Test
    public void aCancelSavesThePauseDataForAResume() throws Exception {
        File a = file("/DCIM/A", "a.jpg", 300000);
        File b = file("/Docs", "b.pdf", 300);
        list = new ArrayList<>(List.of(entry(a), entry(b)));
        // The first entry's lastModified carries the total transfer size, 300300 bytes, which the
        // saved pause data must report.
        list.get(0).lastModified = a.length() + b.length();
        HashMap<String, CategoryData> folders = new HashMap<>();
        folders.put("Images", new CategoryData("Images", new ArrayList<>(List.of(new FoldersData("A", a.getParent(), new ArrayList<>(), 0))), false, false));
        // The pause keeps the transfer mid-way, so the cancel arrives while the first file is
        // still open.
        connect(pausedOnTheList());
        MainLooper.waitFor(15000, () -> received(a).exists());
        Bundle cancel = new Bundle();
        cancel.putString("TYPE", "FILE_TRANSFER_CANCELED");
        cancel.putBoolean("SENDER_CANCEL", true);
        // SENDER_CANCEL marks the cancel as coming from the sender; the receiver answers by
        // disconnecting.
        sender.send(cancel);
        MainLooper.waitFor(15000, () -> count(receiverEvents, "DEVICE_DISCONNECTED") > 0);
        long sent = 0;
        CategoryData current = folders.get("Images");
        current.setTotalSize(a.length());
        current.setCurrentProgress(40);
        new SavePauseDataTask(folders, current, null, null, "Images", true, "Receiver", sent, list)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
        SharedPreferences prefs = context.getSharedPreferences("PauseTransferList", Context.MODE_PRIVATE);
        // NEW_ENTRY turns true once the task has written its entry.
        MainLooper.waitFor(15000, () -> prefs.getBoolean("NEW_ENTRY", false));
        String key = null;
        // The saved entry's key is found from its "_file_ref" preference with the suffix stripped;
        // it must start with the receiver's name.
        for (String k : prefs.getAll().keySet()) if (k.endsWith("_file_ref")) key = k.substring(0, k.length() - "_file_ref".length());
        assertTrue(key.startsWith("Receiver"));

        PauseDataStore.INSTANCE.init(context);
        FileItem2 saved = PauseDataStore.INSTANCE.loadPauseData(key);
        assertEquals(folders.keySet(), saved.getFolders().keySet());
        assertEquals("A", saved.getTransferMap().get("Images").folderList.get(0).getFolderName());
        assertEquals(a.length() + b.length(), saved.getTotalTransferSize());
        // sent is kept in hundredths and the saved size in bytes, so 0 / 100 = 0.
        assertEquals(sent / 100, saved.getCurrentTransferSize());
        assertEquals(0, saved.getShareType());
        assertEquals(2, saved.getFileDataList().size());
        assertEquals(a.length(), saved.getCategoryData().getTotalSize());
        assertEquals(40, saved.getCategoryData().getCurrentProgress());
    }

    @Test
    public void aFinishedTransferIsRecordedInHistoryAndInTheReceivedList() throws Exception {
        File a = file("/DCIM/Rec", "r.jpg", 5000);
        File b = file("/Docs/Rec", "r.pdf", 800);
        list = new ArrayList<>(List.of(entry(a), entry(b)));
        list.get(0).lastModified = a.length() + b.length();
        HashMap<String, CategoryData> folders = new HashMap<>();
        folders.put("Images", new CategoryData("Images", new ArrayList<>(List.of(new FoldersData("Rec", a.getParent(), new ArrayList<>(), 0))), false, false));
        TransferManager manager = TransferManager.instance;
        // The shared manager takes the list and folders that both sides record, before any file
        // moves.
        TransferManager.appContext = context;
        manager.setFileDataList(list);
        manager.setFolders(folders);
        // both sides write the one history file of this storage: one task at a time, so that their
        // writes don't interleave
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // A service with no other parts, used only as the holder of the sender's session.
        SenderService service = new SenderService(null, null);
        sender = new DeviceConnection(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                senderEvents.add(b);
                String type = b.getString("TYPE");
                if ("DEVICE_INFO".equals(type)) {
                    Bundle send = new Bundle();
                    send.putString("TYPE", "LIST_TRANSFER");
                    send.putString("name", "Sender");
                    // The list goes out in answer to the receiver's DEVICE_INFO.
                    send.putSerializable("FILE_PATH", AppUtils.saveTransferList(list));
                    sender.send(send);
                } else if ("FILE_TRANSFER_PROGRESS".equals(type)) {
                    TransferProgress.tracker.update(b);
                } else if ("FILE_TRANSFER_COMPLETE".equals(type)) {
                    // sendNextFile runs on its own thread, as BundleTask does, not on the main
                    // looper that delivers these messages.
                    new Thread(() -> manager.sendNextFile(b, service, context, "Receiver", "", false)).start();
                }
            }
        });
        service.transferSession = sender;
        Handler receiverHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                receiverEvents.add(b);
                if ("FILE_TRANSFER_COMPLETE".equals(b.getString("TYPE"))) {
                    // Recording the received files likewise runs off the main looper.
                    new Thread(() -> manager.onFileReceived(context, "Sender", "", b, false)).start();
                }
            }
        };
        connectTo(sender, receiverHandler);

        SharedPreferences received = context.getSharedPreferences("ReceivedFilesList", Context.MODE_PRIVATE);
        // Waits until the last saved key exists and its entry holds JSON.
        MainLooper.waitFor(15000, () -> received.getString("Last_saved_key", null) != null
                && !received.getString(received.getString("Last_saved_key", null), "").isEmpty());
        ReceivedFileData saved = new Gson().fromJson(received.getString(received.getString("Last_saved_key", null), ""), ReceivedFileData.class);
        assertEquals("Sender", saved.getSessionName());
        // 5000 + 800 = 5800 bytes across both categories.
        assertEquals(a.length() + b.length(), saved.getTotalSize());
        assertEquals("Images", saved.getCategoryList().get(0).getCategoryName());
        MainLooper.waitFor(15000, () -> manager.getSendingComplete() && TransferPrefs.getDeviceTransferInfoList() != null);
        TransferFileData record = TransferPrefs.getDeviceTransferInfoList().get(0).getTransferMap().values().iterator().next().get(0);
        assertEquals(a.length() + b.length(), record.getSize());
        // The manager counts in hundredths: 580,000.
        assertEquals((a.length() + b.length()) * 100, manager.getTotalTransferred());
        assertTrue(new File(AppUtils.getCloneFolder("History/"), "history").exists());
    }
}
