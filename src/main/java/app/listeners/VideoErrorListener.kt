/*
 * Logs a MediaPlayer error with its what and extra codes and tells the user with a long toast.
 */
package app.listeners

import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview

class VideoErrorListener(
    val preview: VideoPreview
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e(preview.logTag, "Video playback error: what=$what, extra=$extra")
        Toast.makeText(preview, preview.getString(R.string.error_video_playback), Toast.LENGTH_LONG).show()
        // Returning false marks the error as unhandled, so MediaPlayer goes on to call the
        // completion listener.
        return false
    }
}
