/*
 * Handles a cancel signal for VideosFragment: on true, it resets the selected label to 0, shows
 * progress and has the view model reload the video folder map.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import com.ralrovo.phoneswitch.R

class VideosObserverCancelSingleAllFile (private val fragment: VideosFragment) : (Any?) -> Unit {
    override fun invoke(isCanceled: Any?) {
        // Throws if the value is null or not a Boolean.
        if (isCanceled as Boolean) {
            fragment.txt_selected_item.text =
                fragment.requireActivity().getString(R.string.selected, 0)
            fragment.progress.visibility = View.VISIBLE
            fragment.viewModel?.loadVideoFolderMap()
        }
    }
}
