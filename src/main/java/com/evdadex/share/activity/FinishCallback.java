/*
 * StatusListener whose outcome depends on the action code given at construction: success always
 * finishes the activity, while failure finishes it only when the action is not 0.
 */
package com.evdadex.share.activity;

import callbacks.StatusListener;

public final class FinishCallback implements StatusListener {
    public final int action;
    public final SenderDeviceActivity activity;

    @Override
    public final void onSuccess() {
        switch (action) {
            case 0:
                activity.finish();
                return;
            default:
                activity.finish();
        }
    }

    @Override
    public final void onFailure() {
        // With action 0, a failure leaves the activity open; any other code, such as 1, closes it.
        int i = action;
        switch (i) {
            case 0:
                break;
            default:
                activity.finish();
                break;
        }
    }

    private void doNothing() {
    }

    public FinishCallback(SenderDeviceActivity activity, int i) {
        action = i;
        this.activity = activity;
    }

}
