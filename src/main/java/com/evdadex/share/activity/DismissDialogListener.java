package com.evdadex.share.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dispatch.TransferManager;

import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

/**
 * The long-press dialog's entries for one file: the first opens it, the second shows its details
 * (MediaDetailActivity reads the file from TransferManager). Either choice dismisses the dialog.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final MediaData data;

    public DismissDialogListener(Context context, MediaData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (i == 0) {
            FileUtils.openFile(context, data.mediaPath, data.mediaMimeType);
        } else {
            TransferManager.instance.setMediaData(data);
            context.startActivity(new Intent(context, MediaDetailActivity.class).putExtra("isTextAttached", true));
        }
    }
}
