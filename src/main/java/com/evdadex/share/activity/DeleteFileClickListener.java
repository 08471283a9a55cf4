/*
 * Handles the delete button of a VideoPlayer dialog. It takes the file path from the player's
 * videoUri, asks MediaStoreHelper to drop the file's MediaStore entry, then deletes the file
 * itself and closes the player.
 */
package com.evdadex.share.activity;

import com.ralrovo.phoneswitch.R;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evdadex.share.util.MediaStoreHelper;

import java.io.File;

public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
  public final VideoPlayer videoPlayer;

  public DeleteFileClickListener(VideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    VideoPlayer videoPlayer = this.videoPlayer;
    String path = videoPlayer.videoUri.getPath();
    videoPlayer.tempFile = new File(path);
    // The MediaStore result is only printed; the file deletion below runs whatever it returns.
    boolean deleteFromMediaStore = MediaStoreHelper.deleteFromMediaStore(videoPlayer.getContentResolver(), new File(videoPlayer.videoUri.getPath()));
    if (videoPlayer.tempFile != null) {
      System.out.println("delete here on fun " + deleteFromMediaStore);
      videoPlayer.tempFile.delete();
      // The toast appears only if the file is really gone, but finish() runs either way.
      if (!videoPlayer.tempFile.exists()) {
        Toast.makeText(videoPlayer, videoPlayer.getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
      }
      videoPlayer.finish();
    }
  }
}
