/*
 * Handles the confirm button of a delete prompt for one file shown in ImagePriview. It removes the
 * file's media store entry, deletes the file from disk, and on success shows a toast and closes
 * the preview activity.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evdadex.share.R;
import com.evdadex.share.util.MediaStoreHelper;

import java.io.File;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final String path;
    public final ImagePriview imagePriview;


    public DeleteClickListener(ImagePriview imagePriview1, String path1) {
        imagePriview = imagePriview1;
        path=path1;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        File targetLocation = new File(path);

        System.out.println("asdf my path is here "+targetLocation);

        System.out.println("asdf my path is here01 "+MediaStoreHelper.deleteFromMediaStore(imagePriview.getContentResolver(), new File(path)));
        // The early return happens only when delete() fails and the file still exists; a file that
        // was already missing counts as deleted and still closes the preview.
        if (!targetLocation.delete() && targetLocation.exists()) {
            return;
        }
        // The success toast is shown only once the file is gone.
        Toast.makeText(imagePriview,imagePriview.getResources().getString(R.string.imagedeletesucc), Toast.LENGTH_SHORT).show();
        imagePriview.finish();

    }

}
