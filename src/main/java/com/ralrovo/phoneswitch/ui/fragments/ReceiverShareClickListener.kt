/*
 * Click handler for a bottom-sheet button. It opens ReceiverShareActivity with isResume set to
 * true and the given key, dismisses the sheet, then finishes the hosting activity. The fragment
 * must be attached, because its context is cast to Activity.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evdadex.share.activity.ReceiverShareActivity

class ReceiverShareClickListener(
    private val fragment: PauseListFragment,
    private val key: String,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.startActivity(
            Intent(
                fragment.context,
                ReceiverShareActivity::class.java
            ).putExtra("isResume", true).putExtra("key", key)
        )
        bottomSheetDialog.dismiss()
        (fragment.context as Activity).finish()
    }
}
