/*
 * Shows the selected document count and switches the select-all label.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

internal class DocumentsFragmentObserverSelectedItem1(private val fragment:DocumentsFragment):(Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // A null value is accepted and, unlike in the audio counterpart, is passed to the string
        // unchanged rather than replaced by 0.
        val count =p1 as Long?
        fragment.txt_selected_item.text = fragment.requireActivity().getString(R.string.txt_selected_items,count)
        if(count == fragment.files?.size?.toLong()){
            fragment.txt_select_all.text = fragment.getString(R.string.txt_deselect_all)
        }else{
            fragment.txt_select_all.text = fragment.getString(R.string.txt_select_all)
        }
        return Unit
    }
}
