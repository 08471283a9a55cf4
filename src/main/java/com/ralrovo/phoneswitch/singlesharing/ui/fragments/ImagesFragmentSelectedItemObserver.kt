/*
 * Shows the selected count in the label and ticks select-all only when that count equals the view
 * model's image count.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import com.ralrovo.phoneswitch.R

class ImagesFragmentSelectedItemObserver(private val fragment: ImagesFragment) :
    Function1<Any?,Any> {
    override fun invoke(p1: Any?): Any {
        val selectedCount = p1 as Long
        fragment.txtSelectedItem.text = fragment.requireActivity()
            .resources.getString(R.string.c_items_selected, selectedCount)
        // For example, 12 of 12 checks the box, while 11 of 12 clears it.
        fragment.selectAllCheckBox.isChecked =
            fragment.viewModel?.imageCount?.value == selectedCount.toInt()
        return Unit
    }

}
