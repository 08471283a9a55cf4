/*
 * Hides the receive button and sets the selected-size flag when the formatted total differs from
 * the zero value, while a zero total leaves both untouched.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.view.View

class SingleFileTransferFragmentTotalSelectedSizeObserver(
    private val fragment: SingleFileTransferFragment
) :
    Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        val it = p1 as String
        // Any size other than zero means files are selected
        if (it != "0 (0 Bytes)") {
            fragment.selectedSizeVisible = true
            fragment.receiveButton.visibility = View.GONE
        }
        return Unit
    }

}
