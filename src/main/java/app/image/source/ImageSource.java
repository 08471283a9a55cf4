/*
 * Holds the header parsers, two pools and a ContentResolver passed to the constructor. The list is
 * stored without copying, so the caller's later changes to it show through parsers.
 */
package app.image.source;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.i_2;

import java.util.ArrayList;
import java.util.List;

public final class ImageSource {
    public final ImageQuery arrayPool;
    public final com.bumptech.glide.load.engine.bitmap_recycle.b_2 bitmapPool;
    public final ContentResolver contentResolver;
    public final List<ImageHeaderParser> parsers;

    /**
     * The parameter order differs from the field order, and the parser list comes first.
     */
    public ImageSource(ArrayList arrayList, ImageQuery arrayPool, i_2 bitmapPool, ContentResolver contentResolver) {
        this.arrayPool = arrayPool;
        this.bitmapPool = bitmapPool;
        this.contentResolver = contentResolver;
        this.parsers = arrayList;
    }
}
