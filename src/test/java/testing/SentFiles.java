package testing;

import com.evdadex.share.models.FileData;
import com.evdadex.share.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
}
