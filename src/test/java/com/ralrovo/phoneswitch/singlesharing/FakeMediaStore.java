package com.ralrovo.phoneswitch.singlesharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The "media" provider for tests: one SQLite table per MediaStore collection (images, video,
 * audio, files), queried with the app's own projection, selection and order. Files put in are
 * written to disk with the given size, so their paths exist.
 */
public class FakeMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, "
            + "bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, _size INTEGER, "
            + "date_modified INTEGER, date_added INTEGER, datetaken INTEGER, album_id INTEGER, "
            + "album TEXT, artist TEXT, title TEXT, duration INTEGER)";
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio", "file"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /** Writes a file of `size` bytes under dir/folder and lists it in `table`. */
    public File put(String table, File dir, String folder, String name, String mime, int size) throws IOException {
        File parent = new File(dir, folder);
        parent.mkdirs();
        File file = new File(parent, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name);
        values.put("bucket_id", String.valueOf(folder.hashCode()));
        values.put("bucket_display_name", folder);
        values.put("mime_type", mime);
        values.put("_size", size);
        values.put("date_modified", 1700000000L);
        values.put("date_added", 1700000000L);
        values.put("datetaken", 1700000000000L);
        values.put("album_id", folder.hashCode());
        values.put("album", folder);
        values.put("artist", "artist");
        values.put("duration", 1000);
        db.insert(table, null, values);
        return file;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) return "images";
        if (path.contains("/video/")) return "video";
        if (path.contains("/audio/")) return "audio";
        return "file";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
