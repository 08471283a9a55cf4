package testing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.share.net.DeviceConnection;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Files placed on the sending phone's storage for the transfer tests, and their list entries. */
public final class SentFiles {
    private SentFiles() {
    }

    /** A file of size bytes (a pattern that depends on the size) under the external storage folder. */
    public static File file(String folder, String name, int size) throws IOException {
        File dir = new File(AppUtils.externalStoragePath + folder);
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + size);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** The transfer-list entry the send screens build for a file. */
    public static FileData entry(File f) {
        FileData d = new FileData();
        d.mimeType = f.getAbsolutePath();
        d.path = f.getAbsolutePath();
        d.title = f.getName();
        d.setTotalSize(f.length());
        return d;
    }

    /**
     * The sending phone as the link serves it, records every message in events: the list on
     * DEVICE_INFO, the next file on each FILE_TRANSFER_COMPLETE. sender and list are read when a
     * message comes, so a test may set them after building this.
     */
    public static Handler senderSide(List<Bundle> events, Supplier<DeviceConnection> sender, Supplier<ArrayList<FileData>> list) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                events.add(b);
                if ("DEVICE_INFO".equals(b.getString("TYPE"))) {
                    Bundle send = new Bundle();
                    send.putString("TYPE", "LIST_TRANSFER");
                    send.putString("name", "Sender");
                    send.putSerializable("FILE_PATH", AppUtils.saveTransferList(list.get()));
                    sender.get().send(send);
                } else if ("FILE_TRANSFER_COMPLETE".equals(b.getString("TYPE"))) {
                    int next = b.getInt("POSITION", -1) + 1;
                    if (next < list.get().size()) {
                        Bundle send = new Bundle();
                        send.putString("TYPE", "FILE_TRANSFER");
                        send.putInt("POSITION", next);
                        send.putSerializable("FILE_PATH", new File(list.get().get(next).mimeType));
                        sender.get().send(send);
                    }
                }
            }
        };
    }
}
