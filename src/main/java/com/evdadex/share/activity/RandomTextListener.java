/*
 * Implements RandomTextView.Listener and holds the SenderDeviceActivity it was created for; it
 * declares no methods beyond its constructor.
 */
package com.evdadex.share.activity;

import com.evdadex.share.views.RandomTextView;

public final class RandomTextListener implements RandomTextView.Listener {
    public final SenderDeviceActivity activity;

    public RandomTextListener(SenderDeviceActivity activity) {
        this.activity = activity;
    }
}
