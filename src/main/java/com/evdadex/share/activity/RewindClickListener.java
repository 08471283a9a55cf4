/*
 * Click handler where action code 0 pauses any playback, clears the play button's selected state
 * and runs playerTask, while any other code steps to the previous track with wraparound.
 */
package com.evdadex.share.activity;

import android.view.View;

public final class RewindClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity playerActivity;

    public RewindClickListener(PlayerActivity playerActivity1, int action1) {
        action = action1;
        playerActivity = playerActivity1;
    }

    @Override
    public void onClick(View view) {
        int i = 1;
        switch (action) {
            case 0:
                PlayerActivity cxt = playerActivity;
                if (cxt.mediaPlayer != null && cxt.mediaPlayer.isPlaying()) {
                    cxt.mediaPlayer.pause();
                    cxt.playButton.setSelected(false);
                }
                cxt.playerTask.run();
                break;
            default:
                PlayerActivity cxt1 = playerActivity;
                // i acts as a flag: an index of 0 or below wraps to the last track, e.g. with 4
                // tracks index 0 becomes 3; otherwise the index drops by one.
                if (cxt1.currentIndex <= 0) {
                    i = 0;
                }
                if (i != 0) {
                    cxt1.currentIndex--;
                } else {
                    cxt1.currentIndex = cxt1.mediaFiles.size() - 1;
                }
                cxt1.playTrack(cxt1.currentIndex);
                break;
        }
    }
}
