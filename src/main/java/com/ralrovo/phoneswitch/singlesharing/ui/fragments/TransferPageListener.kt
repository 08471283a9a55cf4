/*
 * Switches the receive button and the host MainActivity's two bottom bars when the pager changes
 * page. The history page (position 0) hides the button and one bar, and any other page shows the
 * button and picks a bar from the fragment's selectedSizeVisible. The activity cast throws if the
 * host is not MainActivity.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity

internal class TransferPageListener(private val fragment: SingleFileTransferFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (position == 0) {
            fragment.receiveButton.visibility = View.GONE
            val act = (fragment.requireActivity() as MainActivity)
            // Only one bar is hidden: if llFileTransfer is visible it goes, otherwise
            // rlSelectedSize is hidden.
            if (act.llFileTransfer.visibility == View.VISIBLE) {
                act.llFileTransfer.visibility = View.GONE
            } else {
                act.rlSelectedSize.visibility = View.GONE
            }
            // Only the history page notifies the adapter.
            fragment.adapter?.notifyPageSelected(0)
        } else {
            fragment.receiveButton.visibility = View.VISIBLE
            val act = (fragment.requireActivity() as MainActivity)
            // Example: after the done signal has set the flag, moving from history to videos shows
            // rlSelectedSize. Neither branch hides the other bar.
            if (fragment.selectedSizeVisible) {
                act.rlSelectedSize.visibility = View.VISIBLE
            } else {
                act.llFileTransfer.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageScrollStateChanged(p0: Int) {

    }
}
