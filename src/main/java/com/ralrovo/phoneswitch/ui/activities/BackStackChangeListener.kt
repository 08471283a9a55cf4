/*
 * Reacts to each back-stack change of the activity's fragment manager. When a fragment fills the
 * content container, it syncs the activity to that fragment. When the container is empty, it
 * either asks for cancel confirmation or closes the activity.
 */
package com.ralrovo.phoneswitch.ui.activities

import androidx.fragment.app.FragmentManager
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment

class BackStackChangeListener(private val activity: BasePermissionActivity) :
    FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.findFragmentById(R.id.content_container) != null) {
            // Any fragment placed in content_container must be a BaseFragment, or this cast
            // throws.
            val currentFragment =
                fragmentManager.findFragmentById(R.id.content_container) as BaseFragment
            // activity.text holds the simple class name of the last fragment handled, so the
            // resume and cleanup below run once per change of fragment class, not on every
            // back-stack event.
            if (activity.text != currentFragment.javaClass.simpleName) {
                activity.text = currentFragment.javaClass.simpleName
                currentFragment.onResume()
                activity.onCleanup()
            }
        } else {
            // A cachedValue of 1 or 2 makes an empty container show the cancel confirmation
            // instead of finishing.
            if (activity.cachedValue == 1 || activity.cachedValue == 2) {
                activity.showCancelConfirm(activity, true)
            } else {
                activity.finish()
            }
        }
    }
}
