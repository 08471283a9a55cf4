// Stand-in for ScrollingPagerIndicator's ViewPager attacher (see ScrollingPagerIndicator.kt).
package ru.tinkoff.scrollingpagerindicator

import android.database.DataSetObserver
import androidx.viewpager.widget.ViewPager

class ViewPagerAttacher : ScrollingPagerIndicator.PagerAttacher<ViewPager> {
    private var pager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var observer: DataSetObserver? = null

    override fun attachToPager(indicator: ScrollingPagerIndicator, pager: ViewPager) {
        this.pager = pager
        val update = {
            indicator.dotCount = pager.adapter?.count ?: 0
            indicator.currentPosition = pager.currentItem
        }
        update()
        val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
            // The dot moves only when a page is selected, while the library's attacher also slides
            // it with the scroll offset.
            override fun onPageSelected(position: Int) {
                indicator.currentPosition = position
            }
        }
        pager.addOnPageChangeListener(pageListener)
        listener = pageListener
        val dataObserver = object : DataSetObserver() {
            override fun onChanged() = update()
        }
        pager.adapter?.registerDataSetObserver(dataObserver)
        observer = dataObserver
    }

    override fun detachFromPager() {
        listener?.let { pager?.removeOnPageChangeListener(it) }
        observer?.let { pager?.adapter?.unregisterDataSetObserver(it) }
        pager = null
    }
}
