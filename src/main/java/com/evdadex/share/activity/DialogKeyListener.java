/*
 * Dialog key listener that turns a released back key into a cancel of the activity's
 * progressDialog, by calling the stored cancel listener directly.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final DialogInterface.OnCancelListener cancelListener;
    public final BaseShareActivity activity;

    public DialogKeyListener(BaseShareActivity activity, DialogInterface.OnCancelListener cancelSenderListener) {
        this.activity = activity;
        this.cancelListener = cancelSenderListener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyBe, KeyEvent k) {
        // Back key released: cancel the activity's progress dialog
        if (k.getAction() == KeyEvent.ACTION_UP && keyBe == KeyEvent.KEYCODE_BACK) {
            cancelListener.onCancel(activity.progressDialog);
        }
        // Returning true for every key, not only back, consumes all keys, so the dialog's own
        // back-key cancel never runs.
        return true;
    }

}
