/*
 * Dismisses the bottom sheet dialog it holds on any click; type picks a branch, but both branches
 * only dismiss.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogDismissClickListener(private val dialog: BottomSheetDialog, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
