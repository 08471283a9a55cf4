package listeners

import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The home screen as seen by its view model: the activity and its navigation drawer.
 */
interface ActivityProvider {
    fun getDrawerLayout(): DrawerLayout
    fun getActivity(): Activity
}
