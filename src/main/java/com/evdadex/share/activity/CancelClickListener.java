/*
 * Handles the cancel button of a VideoPlayer dialog: it closes the dialog and calls start() on the
 * player's videoLayout, so playback resumes.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
  public final VideoPlayer videoPlayer;

  public CancelClickListener(VideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.cancel();
    this.videoPlayer.videoLayout.start();
  }
}
