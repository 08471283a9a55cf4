/*
 * Resets the video preview's play state when MediaPlayer finishes playback. With kind 0 the reset
 * always happens; with any other kind it happens only when the player's position is not 0, and
 * that path also rewinds the seek bar.
 */
package app.listeners

import com.ralrovo.phoneswitch.R
import android.media.MediaPlayer
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import androidx.core.content.ContextCompat

class VideoCompletionListener(
    val preview: VideoPreview,
    val kind: Int
) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        when (kind) {
            0 -> {
                preview.isPlaying = false
                preview.playButton.setImageDrawable(ContextCompat.getDrawable(preview, R.drawable.ic_video_pasue))
                preview.stopCounter()
            }
            else -> {
                val mediaPlayer2 = mediaPlayer
                println("VideoPlayer@@@@@" + mediaPlayer2.currentPosition)
                // A position of 0 skips the reset entirely, so the seek bar, counter, icon and
                // isPlaying flag keep their current values.
                if (mediaPlayer2.currentPosition != 0) {
                    preview.seekBar.setProgress(0)
                    preview.stopCounter()
                    preview.playButton.setImageDrawable(ContextCompat.getDrawable(preview, R.drawable.ic_video_pasue))
                    preview.isPlaying = false
                }
            }
        }
    }

}
