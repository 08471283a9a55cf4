/*
 * Applies a folder-to-files map to the images screen. It first empties the current selection and
 * items, then either subscribes again while loading continues, or hides progress and shows the
 * grid or the empty-data message.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import com.ralrovo.phoneswitch.util.FetchData

class ImagesFragmentImagesDataObserver(private val fragment: ImagesFragment) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val result = p1 as HashMap<String, MutableList<ExtraFile>>
        fragment.selectedFiles?.clear()
        fragment.items?.clear()
        // While images are still being fetched, an empty result means "not ready yet"
        if (FetchData.imagesLoading && result.size == 0) {
            // Asks the view model to observe again instead of showing an empty state, so progress
            // stays visible.
            fragment.viewModel?.observeImages()
        } else {
            fragment.progress.visibility = View.GONE
            if (result.size == 0) {
                fragment.noDataFound.visibility = View.VISIBLE
                fragment.imageGrid.visibility = View.GONE
            } else {
                fragment.noDataFound.visibility = View.GONE
                fragment.imageGrid.visibility = View.VISIBLE
                fragment.items?.putAll(result)
                fragment.adapter?.notifyDataSetChanged()
            }
        }
        return Unit
    }

}
