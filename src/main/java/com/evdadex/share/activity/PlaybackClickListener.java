/*
 * Click handler shared by the player's buttons, where the action code picks the behavior: 0 goes
 * back, 1 toggles play and pause, and any other value moves to the next track.
 */
package com.evdadex.share.activity;

import android.view.View;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity playerActivity;

    public PlaybackClickListener(PlayerActivity playerActivity1, int action1) {
        action = action1;
        playerActivity = playerActivity1;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                playerActivity.handleBackPressed();
                break;
            case 1:
                if (playerActivity.mediaPlayer != null) {
                    if (playerActivity.mediaPlayer.isPlaying()) {
                        playerActivity.mediaPlayer.pause();
                        // The button's selected state mirrors playback: selected while playing,
                        // cleared when paused.
                        view.setSelected(false);
                    } else {
                        playerActivity.mediaPlayer.start();
                        view.setSelected(true);
                    }
                }
                break;
            default:
                // Wraps around: with 3 tracks, index 2 goes back to 0; with an empty list,
                // size()-1 is -1, so the index is reset to 0 before playTrack.
                if (playerActivity.currentIndex < playerActivity.mediaFiles.size() - 1) {
                    playerActivity.currentIndex++;
                } else {
                    playerActivity.currentIndex = 0;
                }
                playerActivity.playTrack(playerActivity.currentIndex);
                break;
        }
    }
}
