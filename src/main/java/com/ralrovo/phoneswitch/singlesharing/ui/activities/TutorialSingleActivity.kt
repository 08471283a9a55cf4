/*
 * Shows the single-sharing tutorial as swipeable pages with a scrolling dot indicator and a Next
 * button that either moves ahead or closes the screen. TutorialPageListener keeps the button label
 * up to date and reads txt_next, so the views are looked up before the listener is added.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.activities

import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.util.PreferenceHelper
import app.filelist.TutorialPagerAdapter
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher

class TutorialSingleActivity : BasePermissionActivity() {

    lateinit var viewPager: ViewPager
    lateinit var indicator: ScrollingPagerIndicator
    lateinit var txt_next: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.innameplay_home)

        viewPager = findViewById(R.id.viewPager)
        indicator = findViewById(R.id.indicator)
        txt_next = findViewById(R.id.txtNext)
        val pagerAdapter = TutorialPagerAdapter(supportFragmentManager, 0)
        viewPager.setAdapter(pagerAdapter)
        indicator.attachToPager(viewPager, ViewPagerAttacher())
        viewPager.addOnPageChangeListener(TutorialPageListener(this))
        // Next moves to the following page; on the last page the tutorial is marked as seen, so
        // MainActivity does not open it again.
        txt_next.setOnClickListener {
            // With three pages, taps on pages 0 and 1 move ahead, and a tap on page 2 stores the
            // flag and closes the activity.
            if (viewPager.currentItem < pagerAdapter.count - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                // The flag is written with apply, so it is saved in the background while finish
                // goes ahead.
                PreferenceHelper(this).editor.putBoolean("single_tutorial", true).apply()
                finish()
            }
        }
    }


}
