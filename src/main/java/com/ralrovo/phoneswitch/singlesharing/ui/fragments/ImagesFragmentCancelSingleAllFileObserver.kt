/*
 * Reacts to a Boolean event by resetting the images screen's count label to zero, unchecking
 * select-all, showing progress and asking the view model to rebuild the folder map.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View
import com.ralrovo.phoneswitch.R

class ImagesFragmentCancelSingleAllFileObserver(
    private val fragment: ImagesFragment
) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val it = p1 as Boolean?
        if (it!!) {
            fragment.txtSelectedItem.text = fragment.requireActivity()
                .getString(R.string.c_items_selected, 0)
            fragment.selectAllCheckBox.isChecked = false
            fragment.progress.visibility = View.VISIBLE
            fragment.viewModel?.createImagesFolderMap()
        }
        return Unit
    }

}
