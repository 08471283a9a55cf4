/*
 * Rebuilds VideosFragment's folder and file maps from each emitted map of GalleryViewModel
 * entries. Both maps are cleared first, so every emission replaces the previous contents instead
 * of adding to them. An empty map while videos are still loading only re-subscribes through
 * observeSource and leaves progress as it is; otherwise progress is hidden and either the no-data
 * view or the grid is shown.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import app.gallery.model.GalleryViewModel
import com.ralrovo.phoneswitch.util.FetchData

class VideosObserverVideoData (private val fragment: VideosFragment) : (Any?) -> Unit {
    override fun invoke(initialData: Any?) {
        val videoData = initialData as HashMap<String, GalleryViewModel>
        fragment.folders?.clear()
        fragment.files?.clear()
        // An empty map during loading is not final, so the no-data view is held back until loading
        // ends.
        if (FetchData.videosLoading && videoData.size == 0) {
            fragment.viewModel?.observeSource()
        } else {
            fragment.progress.visibility = View.GONE
            if (videoData.size == 0) {
                fragment.no_data_found.visibility = View.VISIBLE
                fragment.videoGrid.visibility = View.GONE
            } else {
                fragment.no_data_found.visibility = View.GONE
                fragment.videoGrid.visibility = View.VISIBLE
                // Only files is refilled; folders stays empty after the clear above.
                fragment.files?.putAll(videoData)
                fragment.adapter?.notifyDataSetChanged()
            }
        }
    }
}
