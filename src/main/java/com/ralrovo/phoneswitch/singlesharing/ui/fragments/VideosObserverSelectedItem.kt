/*
 * Updates VideosFragment's selected-count label on each count and ticks select-all only when the
 * count equals folderCount, e.g. 5 of 5 is checked and a missing folderCount unchecks it.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

class VideosObserverSelectedItem (private val fragment: VideosFragment) : (Any?) -> Unit {
    override fun invoke(initialCount: Any?) {
        val count = initialCount as Long
        fragment.txt_selected_item.text =
            fragment.requireActivity().getString(R.string.selected, count)
        val videoFileCount = fragment.viewModel?.folderCount?.value
        fragment.selectAllCheckBox.isChecked = videoFileCount != null && videoFileCount == count.toInt()
    }
}
