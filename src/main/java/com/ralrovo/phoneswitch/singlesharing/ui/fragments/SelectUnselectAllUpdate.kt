/*
 * Shows the fragment's current selectedCount in the label and redraws the whole adapter; it runs
 * on the main dispatcher because it updates views.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

class SelectUnselectAllUpdate(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        fragment.txt_selected_data.text = fragment.requireActivity().resources.getString(
            R.string.selected_data, fragment.selectedCount
        )
        fragment.adapter?.notifyDataSetChanged()
    }
}
