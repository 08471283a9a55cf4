/*
 * Resets the document selection counter to 0, unchecks the select-all box and reloads the items
 * each time it is invoked, whatever value it receives.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

internal class DocumentsFragmentObserveClearSelection1(private val fragment:DocumentsFragment):(Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        fragment.txt_selected_item.text = fragment.requireActivity().getString(R.string.txt_selected_item,0)
        fragment.cb_selection.isChecked = false
        fragment.viewModel?.loadItems()
        return Unit
    }
}
