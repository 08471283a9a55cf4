// Stand-in for ScrollingPagerIndicator's RecyclerView attacher (see ScrollingPagerIndicator.kt):
// one dot per item, the current one being the first completely visible item.
package ru.tinkoff.scrollingpagerindicator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewAttacher : ScrollingPagerIndicator.PagerAttacher<RecyclerView> {
    private var recyclerView: RecyclerView? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var observer: RecyclerView.AdapterDataObserver? = null

    override fun attachToPager(indicator: ScrollingPagerIndicator, pager: RecyclerView) {
        recyclerView = pager
        val update = {
            indicator.dotCount = pager.adapter?.itemCount ?: 0
            val manager = pager.layoutManager as? LinearLayoutManager
            val first = manager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
            if (first != RecyclerView.NO_POSITION) {
                // With no completely visible item, the filled dot stays where it was, while the
                // library's attacher moves it along with the scroll offset.
                indicator.currentPosition = first
            }
        }
        update()
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
        }
        pager.addOnScrollListener(listener)
        scrollListener = listener
        val dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = update()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
        }
        pager.adapter?.registerAdapterDataObserver(dataObserver)
        observer = dataObserver
    }

    override fun detachFromPager() {
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        observer?.let { recyclerView?.adapter?.unregisterAdapterDataObserver(it) }
        recyclerView = null
    }
}
