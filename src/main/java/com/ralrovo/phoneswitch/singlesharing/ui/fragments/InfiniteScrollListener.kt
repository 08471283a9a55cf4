/*
 * Loads the next page of videos: when the list can no longer scroll down and FetchData reports no
 * load in progress, it asks the VideosFragment's view model to observe its source, then removes
 * itself from the fragment's list.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.util.FetchData

class InfiniteScrollListener(private val fragment: VideosFragment ) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState);
        // end of the list reached
        if (!recyclerView.canScrollVertically(1)) {
            val categories = FetchData.categories;
            if(!FetchData.videosLoading) {
                fragment.viewModel?.observeSource();
                fragment.recyclerView?.removeOnScrollListener(this);
            }
        }
    }
}
