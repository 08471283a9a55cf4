/*
 * A map from Option to chosen value that also serves as a cache Key. get falls back to the
 * option's own default when the map has no entry for it. updateDiskCacheKey walks the entries in
 * index order and lets each option's updater hash its key bytes and value. Equality and hash
 * delegate to the map.
 */
package app.cache.core;

import java.security.MessageDigest;

import util.HashCachingMap;

public final class Options implements Key {
    public final HashCachingMap values = new HashCachingMap<>();

    public final <T> T get(Option<T> option) {
        // containsKey is checked first so that an entry stored with a null value yields null
        // instead of the option's default.
        if (this.values.containsKey(option)) {
            return (T) this.values.getOrDefault(option, null);
        }
        return option.value;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        for (int i = 0; i < this.values.size; i++) {
            Option<?> keyOf = (Option<?>) this.values.keyAt(i);
            Object value = this.values.valueAt(i);
            Option.CacheKeyUpdater updater = keyOf.updater;
            // Key bytes are computed lazily and cached on the option.
            if (keyOf.keyBytes == null) {
                keyOf.keyBytes = keyOf.key.getBytes(Key.CHARSET);
            }
            updater.update(keyOf.keyBytes, value, digest);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Options) {
            return this.values.equals(((Options) o).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + "}";
    }
}
