/*
 * Decoder contract: handles says whether a source of type T is supported, and decode builds a
 * Resource for the requested width and height.
 */
package app.cache.core;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T t, int width, int height, Options options) throws IOException;

    boolean handles(T t, Options options) throws IOException;
}
