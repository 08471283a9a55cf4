package app.sharing;

import callbacks.StatusListener;

/**
 * Status listener whose success and failure callbacks both do nothing.
 */
public final class EmptyCallback implements StatusListener {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
    }
}
