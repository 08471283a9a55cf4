/*
 * Turns selection mode off and puts the clean-history button, the adapter, the delete bar and the
 * selected-count label back to their non-selecting look and text, so it runs on the main
 * dispatcher.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import androidx.core.content.ContextCompat
import com.ralrovo.phoneswitch.R

class DisableSelectionReset(private val fragment: TransferHistoryFragment) {

    suspend fun execute() {
        fragment.selectionMode = false
        fragment.txt_clean_history.background =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_history_bg)
        fragment.txt_clean_history.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(), R.color.white
            )
        )
        fragment.txt_clean_history.text = fragment.requireActivity().getString(R.string.clean_history)

        // The adapter holds its own mode flag, so it is synced before the full redraw; nothing
        // happens here if no adapter exists yet.
        fragment.adapter?.apply {
            selectionMode = fragment.selectionMode
            notifyDataSetChanged()
        }

        fragment.rl_delete.visibility = View.GONE
        // With the count at zero, the label below reads zero selected.
        fragment.selectedCount = 0
        fragment.txt_selected_data.text = fragment.requireActivity().getString(R.string.selected_data, fragment.selectedCount)
    }
}
