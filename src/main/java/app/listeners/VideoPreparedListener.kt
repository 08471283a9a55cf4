/*
 * Starts playback once the VideoView's media is prepared and syncs the preview's seek bar,
 * counter, play flag and button icon. Any exception in that sequence is logged and shown as a
 * toast.
 */
package app.listeners

import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import androidx.core.content.ContextCompat

class VideoPreparedListener(val preview: VideoPreview) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        try {
            // The seek bar range becomes the video's duration, so progress values are in the same
            // units as playback positions.
            preview.seekBar.setMax(preview.videoView.getDuration())
            preview.seekBar.setProgress(0)
            preview.isPlaying = true
            preview.videoView.start()
            preview.startCounter()
            preview.playButton.setImageDrawable(ContextCompat.getDrawable(preview, R.drawable.ic_pause))
        } catch (e: Exception) {
            Log.e(preview.logTag, "Error in onPrepared: " + e.message, e)
            Toast.makeText(preview, preview.getString(R.string.error_video_playback), Toast.LENGTH_LONG).show()
        }
    }

}
