package app.listeners

import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.evdadex.share.activity.ReceiverShareActivity
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter

/**
 * Click listener whose kind picks the job. Kind 0: AudioPreview's play button pauses a playing
 * track or resumes a paused one, and its icon and selected state follow. Kind 4 closes the dialog
 * it holds (the dashboard's new-features dialog); kind 6 is a category row's load icon, which
 * starts loading that category as a first tap on its checkbox does. Kind 7: the receive
 * screen's mobile-data dialog.
 */
class CheckBoxClickListener(val target: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val preview = target as AudioPreview
                val player = preview.mediaPlayer ?: return
                val button = v as ImageView
                if (player.isPlaying) {
                    player.pause()
                    button.isSelected = false
                    button.setImageDrawable(ContextCompat.getDrawable(preview, R.drawable.ic_play_arrow_black_24dp))
                } else {
                    player.start()
                    button.isSelected = true
                    button.setImageDrawable(ContextCompat.getDrawable(preview, R.drawable.ic_stop_black_24dp))
                }
            }
            4 -> (target as Dialog).dismiss()
            6 -> (target as CategoryAdapter.CategoryViewHolder).checkBox.callOnClick()
            // ReceiverShareActivity's mobile-data dialog: confirm opens the data settings; back
            // from there with data off, onRestart closes the dialog and starts the hotspot
            7 -> (target as ReceiverShareActivity).startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
        }
    }
}
