package app.ui

import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import app.dispatch.TransferManager
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivityAnimationListener
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity

/**
 * Runs one of several deferred actions on [target]; [kind] selects the action.
 */
public class DispatchRunnable(
    public val target: Any,
    public val kind: Int
) : Runnable {
    /**
     * Each kind casts target to one fixed type, so a target of another type throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            1 -> (target as TransferManager).transferFinished.postValue(true)
            7 -> (target as Toolbar).invalidateMenu()
            22 -> {
                val activity = target as MainActivity
                activity.notificationAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
                // Assigned on the line above, so it is non-null here.
                activity.notificationAnimation!!.setAnimationListener(MainActivityAnimationListener())
                activity.noti_alart_view.startAnimation(activity.notificationAnimation)
            }
            23 -> {
                // Stops the timer once the shown data size no longer changes.
                val listener = target as SendActivity
                if (listener.lastDataSize == listener.txt_trasnfer_data_size.text) {
                    listener.isSizeUnchanged = true
                    listener.timer?.cancel()
                }
            }
        }
    }
}
