/*
 * Shows the selected audio count and switches the select-all label.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

internal class AudioFragmentObserverSelectedItem1 (private val fragment:AudioFragment) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val count =p1 as Long?
        fragment.txtSelectedItem.text = fragment.requireActivity().getString(R.string.txt_selected_items, count ?: 0L)
        // With 5 of 5 items selected the label becomes deselect all, and a count of 0 on an empty
        // list gives the same label.
        if(count == fragment.audioList?.size?.toLong()){
            fragment.txtSelectAll.text = fragment.getString(R.string.txt_deselect_all)
        }else{
            fragment.txtSelectAll.text = fragment.getString(R.string.txt_select_all)
        }
        return Unit
    }
}
