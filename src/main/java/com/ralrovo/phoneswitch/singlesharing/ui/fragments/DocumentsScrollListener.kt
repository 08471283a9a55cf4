/*
 * When a scroll stops at the bottom of the list and FetchData.imagesLoading is false, it asks the
 * fragment's view model to observe images and then removes itself, so it fires at most once.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.util.FetchData

class DocumentsScrollListener(private val fragment: ImagesFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (!recyclerView.canScrollVertically(1)) {
            if (!FetchData.imagesLoading) {
                fragment.viewModel?.observeImages()
                fragment.recyclerView?.removeOnScrollListener(this)
            }
        }
    }
}
