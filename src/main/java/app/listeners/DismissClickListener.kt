package app.listeners

import android.content.DialogInterface

/**
 * A dialog button that only closes its dialog (the negative buttons of the permission and delete
 * dialogs). kind tells the callers apart; every kind closes the dialog.
 */
class DismissClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
