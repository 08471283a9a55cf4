/*
 * Cache-key contract: implementers feed their identity into a MessageDigest and define matching
 * equality and hashing.
 */
package app.cache.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDiskCacheKey(MessageDigest messageDigest);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
