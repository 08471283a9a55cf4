/*
 * Keeps the tutorial's Next button label in step with the visible page, and leaves the scroll
 * callbacks empty.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.activities

import androidx.viewpager.widget.ViewPager
import com.ralrovo.phoneswitch.R

class TutorialPageListener(val activity: TutorialSingleActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Only page 0 shows txt_next, and every later page shows txt_got_it, whatever the page
        // count.
        if (position == 0) {
            activity.txt_next.text = activity.resources.getString(R.string.txt_next)

        } else {
            activity.txt_next.text = activity.resources.getString(R.string.txt_got_it)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
