/*
 * Recursively walks directories and inserts one row into the provider at uri for each file the
 * name filter accepts. The column set depends on which provider uri is. indexedCount is shared
 * across the recursion. After each insert, reaching maxResults or passing deadlineNanos ends the
 * current call, and the limits are checked only when positive. Callers set query, context, uri,
 * rootDir, nameFilter and the limits before calling indexFiles on rootDir.
 */
package app.search.index;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.evdadex.share.R;
import com.evdadex.share.search.SearchResultsProvider;

import java.io.File;

public final class FileSearcher {
    public String query;
    public Context context;
    public int maxResults;
    public Uri uri;
    public File rootDir;
    public int indexedCount;
    public long deadlineNanos;
    public QueryFilter nameFilter;

    public final void indexFiles(File dir) {
        if (dir != null && dir.listFiles() != null) {
            // Each directory's matching files are counted and inserted before any recursion, so
            // its own matches come ahead of its subdirectories'.
            for (File file : dir.listFiles(this.nameFilter)) {
                this.indexedCount++;
                ContentValues contentValues = new ContentValues();
                // The uri is compared by reference against the two provider constants. The results
                // provider gets NAME and PATH, and the suggestion provider gets its icon, text and
                // intent-data columns.
                if (this.uri == SearchResultsProvider.contentUri) {
                    contentValues.put("NAME", file.getName());
                    contentValues.put("PATH", file.getAbsolutePath());
                } else if (this.uri == SearchSuggestProvider.SUGGEST_URI) {
                    contentValues.put("suggest_icon_1", Integer.valueOf(file.isDirectory() ? R.drawable.ic_folder_black_24dp : R.drawable.ic_file));
                    contentValues.put("suggest_text_1", file.getName());
                    contentValues.put("suggest_text_2", file.getAbsolutePath());
                    contentValues.put("suggest_intent_data", file.getAbsolutePath());
                }
                this.context.getContentResolver().insert(this.uri, contentValues);
                // A non-positive value disables a limit. For example, with maxResults 50 the call
                // holding the 50th insert returns right after it.
                int i = this.maxResults;
                if (i > 0) {
                    if (this.indexedCount >= i) {
                        return;
                    }
                }
                long j = this.deadlineNanos;
                if (j > 0) {
                    if (System.nanoTime() > j) {
                        return;
                    }
                }
            }
        }
        if (dir != null && dir.listFiles() != null) {
            for (File file2 : dir.listFiles()) {
                // Skip directories that contain the root, which would be searched again.
                if (file2.isDirectory() && file2.canRead() && !this.rootDir.getAbsolutePath().startsWith(file2.getAbsolutePath())) {
                    try {
                        // A failure in one subdirectory is printed, and the loop goes on to the
                        // next.
                        indexFiles(file2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // After the walk from the root, external storage is also walked when the root is somewhere
        // else.
        if (dir.equals(this.rootDir) && !this.rootDir.equals(Environment.getExternalStorageDirectory())) {
            indexFiles(Environment.getExternalStorageDirectory());
        }
    }
}
