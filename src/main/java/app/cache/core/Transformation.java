/*
 * A Key that transforms a Resource for a target width and height.
 */
package app.cache.core;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {
    Resource<T> transform(Context context, Resource<T> resource, int width, int height);
}
