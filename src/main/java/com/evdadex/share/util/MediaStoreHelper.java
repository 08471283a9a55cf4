/*
 * Removes a file's row from the external MediaStore Files table by matching its stored _data path,
 * and reports whether a row was deleted.
 */
package com.evdadex.share.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public final class MediaStoreHelper {

    public static boolean deleteFromMediaStore(ContentResolver mContentResolver, File file) {
        String canonicalPath;
        try {
            // Tries the canonical path first; if resolving it throws IOException, the absolute
            // path is used instead, and the retry below is then skipped because both paths are
            // equal.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        int delete = mContentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath});
        PrintStream printStream = System.out;
        StringBuilder message = new StringBuilder();
        message.append("<<<checking GalleryActivity.deleteFileFromMediaStore() ");
        message.append(delete);
        printStream.println(message.toString());
        // A result of zero rows is retried with the absolute path only when it differs from the
        // canonical one, as when the path crosses a symbolic link. The retry counts as success
        // only at exactly one row, while the first attempt accepts any non-zero count.
        if (delete == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                PrintStream printStream2 = System.out;
                int retryDelete = mContentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
                StringBuilder retryMessage = new StringBuilder();
                retryMessage.append("<<<checking GalleryActivity.deleteFileFromMediaStore() ");
                retryMessage.append(retryDelete);
                printStream2.println(retryMessage.toString());
                if (retryDelete == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
