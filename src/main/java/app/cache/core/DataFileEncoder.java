/*
 * Writes a value of type T to a file under given Options, returning a boolean result.
 */
package app.cache.core;

import java.io.File;

public interface DataFileEncoder<T> {
    boolean encode(T t, File file, Options options);
}
