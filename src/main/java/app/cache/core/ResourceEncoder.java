/*
 * File encoder for Resources that also reports its EncodeStrategy for the given Options.
 */
package app.cache.core;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends DataFileEncoder<Resource<T>> {
    EncodeStrategy getEncodeStrategy(Options options);
}
