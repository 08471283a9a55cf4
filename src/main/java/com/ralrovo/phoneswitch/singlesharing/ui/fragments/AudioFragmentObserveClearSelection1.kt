/*
 * Resets the audio selection when invoked with true: the counter text goes back to 0, the
 * select-all box is unchecked and the items are reloaded.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

internal class AudioFragmentObserveClearSelection1 (private val fragment:AudioFragment) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        if(p1 as Boolean){
            fragment.txtSelectedItem.text = fragment.requireActivity().getString(R.string.txt_selected_item,0)
            fragment.cbSelection.isChecked = false
            fragment.viewModel?.loadItems()
        }
        return Unit
    }
}
