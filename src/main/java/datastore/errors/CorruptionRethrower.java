/*
 * Rethrows a given DataStore CorruptionException unchanged, so rethrow never returns normally.
 */
package datastore.errors;

import androidx.datastore.core.CorruptionException;

public final class CorruptionRethrower <T> extends Object {

    public final Object rethrow(CorruptionException error) throws CorruptionException  {
        throw error;
    }
}
