package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import com.ralrovo.phoneswitch.util.FetchData

class VideosObserverVideoData (private val fragment: VideosFragment) : (Any?) -> Unit {
    override fun invoke(initialData: Any?) {
        val videoData = initialData as HashMap<String, ArrayList<FileData?>>
        // Both collections are cleared on every delivery so old entries never mix with the new
        // map.
        fragment.folders?.clear()
        fragment.files?.clear()
        // An empty map while videos are still loading is not treated as no data. The spinner stays
        // and the source is observed again.
        if (FetchData.videosLoading && videoData.size == 0) {
            fragment.viewModel?.observeSource()
        } else {
            fragment.progress.visibility = View.GONE
            if (videoData.size == 0) {
                fragment.no_data_found.visibility = View.VISIBLE
                fragment.rv_images.visibility = View.GONE
            } else {
                fragment.no_data_found.visibility = View.GONE
                fragment.rv_images.visibility = View.VISIBLE
                fragment.files?.putAll(videoData)
                fragment.adapter?.notifyDataSetChanged()
            }
        }
    }
}
