/*
 * On a true Boolean event, clears the transfer screen's selected-size flag and shows the receive
 * button again, while false changes nothing.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View

class SingleFileTransferFragmentClearAllSelectionObserver(
    private val fragment: SingleFileTransferFragment
) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val it = p1 as Boolean?
        if (it!!) {
            fragment.selectedSizeVisible = false
            fragment.receiveButton.visibility = View.VISIBLE
        }
        return Unit
    }

}
