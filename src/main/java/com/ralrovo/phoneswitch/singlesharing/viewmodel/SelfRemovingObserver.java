/*
 * Wraps an observer so that it receives one change from a LiveData and then unregisters itself.
 * The source given to the constructor must be the LiveData this wrapper is registered on;
 * otherwise the removal does nothing.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class SelfRemovingObserver implements Observer {

    public final int mode;

    public final Observer delegate;

    public final LiveData source;

    public SelfRemovingObserver(final Observer delegate, final MutableLiveData source,
                                int mode) {
        super();
        this.mode = mode;
        this.delegate = delegate;
        this.source = source;
    }

    // Forwards the first value, then detaches itself from the source
    @Override
    public final void onChanged(final Object newValue) {
        this.delegate.onChanged(newValue);
        // Removal comes after delegating, so the delegate always sees the value that triggered it.
        this.source.removeObserver(this);
    }
}
