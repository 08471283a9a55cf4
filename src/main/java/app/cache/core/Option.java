/*
 * A named option with a default value and an updater that writes the option's chosen value into a
 * cache-key digest. Equality and hashing use the key string alone, so two options with the same
 * key but different defaults or updaters compare equal.
 */
package app.cache.core;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * Updater that adds nothing to the digest; of() uses it.
     */
    public static final CacheKeyUpdater EMPTY_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public final void update(byte[] keyBytes, Object value, MessageDigest digest) {
        }
    };
    /**
     * Filled lazily by Options.updateDiskCacheKey and volatile, so other threads see the cached
     * bytes once written.
     */
    public volatile byte[] keyBytes;
    public final String key;
    public final T value;
    public final CacheKeyUpdater<T> updater;

    public interface CacheKeyUpdater<T> {
        void update(byte[] bytes, T t, MessageDigest messageDigest);
    }

    /**
     * The arguments run value first, then key, and the option adds nothing to the digest.
     */
    public static Option of(Object obj, String str) {
        return new Option(str, obj, (CacheKeyUpdater) EMPTY_UPDATER);
    }

    /**
     * Null or empty keys are rejected because equals and hashCode both depend on the key.
     */
    public Option(String key, T value, CacheKeyUpdater<T> updater) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.value = value;
        this.updater = updater;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return text.Strings.concat(new StringBuilder("Option{key='"), this.key, "'}");
    }
}
