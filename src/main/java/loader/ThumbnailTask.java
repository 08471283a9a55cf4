package loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Shows a thumbnail of the video or image at the given path in the view of one list row. The host
 * (an Activity or a Fragment) must still be on screen when the thumbnail is ready.
 */
public final class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private final Object host;
    private final WeakReference<ImageView> viewRef;
    private final int size;
    public final int position;

    public ThumbnailTask(Object host, ImageView view, int size, int position) {
        this.host = host;
        this.viewRef = new WeakReference<>(view);
        this.size = size;
        this.position = position;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        String path = paths.length > 0 ? paths[0] : null;
        if (path == null) return null;
        Bitmap video = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return video != null ? video : IconTask.Thumbnails.decode(path, size);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = viewRef.get();
        boolean gone = host instanceof Activity ? ((Activity) host).isFinishing()
                : host instanceof Fragment && !((Fragment) host).isAdded();
        if (view != null && bitmap != null && !gone) {
            view.setImageBitmap(bitmap);
        }
    }
}
