package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows the image file at the given path (a cover or an icon) in the view, scaled down to about
 * size pixels; with no path or an unreadable file it shows the fallback drawable.
 */
public final class IconTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> viewRef;
    private final int size;
    private final int fallbackRes;

    public IconTask(ImageView view, int size, int fallbackRes) {
        this.viewRef = new WeakReference<>(view);
        this.size = size;
        this.fallbackRes = fallbackRes;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        String path = paths.length > 0 ? paths[0] : null;
        return path == null || path.isEmpty() ? null : Thumbnails.decode(path, size);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (view == null) return;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (fallbackRes != 0) {
            view.setImageResource(fallbackRes);
        }
    }

    /** Decoding shared with ThumbnailTask. */
    static final class Thumbnails {
        static Bitmap decode(String path, int size) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int largest = Math.max(bounds.outWidth, bounds.outHeight);
            options.inSampleSize = size > 0 && largest > size ? largest / size : 1;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
