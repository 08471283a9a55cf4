package testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files placed on the test's phone and indexed by its media store: images as real PNGs, audio and
 * video known to the player.
 */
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
        return indexed(file);
    }

    /** A file of the given length that Robolectric's MediaPlayer plays for durationMs. */
    public static File media(String folder, String name, int durationMs) throws IOException {
        File file = sized(folder, name, 2048);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(android.net.Uri.fromFile(file).toString()), info);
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

    /** A file of size bytes, indexed by the media store. */
    public static File sized(String folder, String name, int size) throws IOException {
        File file = file(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return indexed(file);
    }

    /** Placed files are dated a minute apart, each older than the one before: newest first is the order of placing. */
    private static long date = 1_700_000_000_000L;

    private static File indexed(File file) {
        file.setLastModified(date -= 60_000);
        return Phone.scanned(file);
    }

    private static File file(String folder, String name) {
        forgetFileProviderRoots();
        File dir = folder.startsWith("/") ? new File(folder) : new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }
}
