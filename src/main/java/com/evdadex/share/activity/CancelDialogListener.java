/*
 * Dialog button handler that calls cancel() on the dialog, so any cancel listener set on that
 * dialog runs next.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener() {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }

}
