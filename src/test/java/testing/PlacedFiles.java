package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Media files the viewer tests open: images as real PNGs, audio and video known to the player. */
public final class PlacedFiles {
    private PlacedFiles() {
    }

    public static File image(String folder, String name, int color) throws IOException {
        File file = file(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMAGES.add(file);
        return file;
    }

    /** A file of the given length that Robolectric's MediaPlayer plays for durationMs. */
    public static File media(String folder, String name, int durationMs) throws IOException {
        File file = file(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(android.net.Uri.fromFile(file).toString()), info);
        if (name.endsWith(".mp4")) VIDEOS.add(file);
        return file;
    }

    /** FileProvider keeps the roots it read first, but each test has its own storage folder. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The placed images as the media store lists them; a "_data like ?" search filters them. */
    public static final List<File> IMAGES = new ArrayList<>();
    public static final List<File> VIDEOS = new ArrayList<>();

    public static final class MediaStoreFake extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String part = args == null ? "" : args[0].replace("%", "");
            String table = uri.getPath();
            for (File file : table.contains("images") ? IMAGES : table.contains("video") ? VIDEOS : new ArrayList<File>()) {
                if (!file.getPath().contains(part)) continue;
                if (selection != null && selection.startsWith("bucket_id")
                        && !selection.contains("\"" + file.getParent().hashCode() + "\"")) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_data": row[i] = file.getPath(); break;
                        case "_display_name": case "title": row[i] = file.getName(); break;
                        case "mime_type": row[i] = table.contains("images") ? "image/png" : "video/mp4"; break;
                        case "bucket_id": row[i] = file.getParent().hashCode(); break;
                        case "bucket_display_name": row[i] = file.getParentFile().getName(); break;
                        case "_size": row[i] = file.length(); break;
                        default: row[i] = 1;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File file(String folder, String name) {
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        forgetFileProviderRoots();
        File dir = folder.startsWith("/") ? new File(folder) : new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }
}
