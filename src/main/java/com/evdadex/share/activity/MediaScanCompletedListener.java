/*
 * When a media scan finishes, broadcasts a scan-file intent for the scanned URI through the owning
 * VideoPlayer, so that receivers of that action can refresh.
 */
package com.evdadex.share.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
  public final VideoPlayer videoPlayer;

  public MediaScanCompletedListener(VideoPlayer videoPlayer) {
    this.videoPlayer = videoPlayer;
  }

  @Override // android.media.MediaScannerConnection.OnScanCompletedListener
  public final void onScanCompleted(String str, Uri uri) {
    System.out.println("completed");
    // The scan path in the first argument is not used; only the returned URI goes into the
    // broadcast.
    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
    intent.setData(uri);
    this.videoPlayer.sendBroadcast(intent);
  }
}
