/*
 * Dialog result handler for ReceiverShareActivity in which kind picks the reaction: on success
 * kind 0 recreates the activity, kind 1 goes back and any other kind finishes sharing; on failure
 * kinds 0 and 1 go back and other kinds do nothing.
 */
package com.evdadex.share.activity;

import callbacks.DialogCallback;

public final class ReceiverDialogCallback implements DialogCallback {

    public final int kind;
    public final ReceiverShareActivity activity;

    public ReceiverDialogCallback(ReceiverShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        switch (kind) {
            case 0:
                activity.recreate();
                return;
            case 1:
                activity.handleBackPressed();
                return;
            default:
                activity.finishSharing();
                return;
        }
    }

    @Override
    public final void onFailure() {
        switch (kind) {
            case 0:
                activity.handleBackPressed();
                return;
            case 1:
                activity.handleBackPressed();
                return;
            default:
                return;
        }
    }

}
