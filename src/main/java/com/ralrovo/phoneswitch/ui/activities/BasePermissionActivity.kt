package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import com.ralrovo.phoneswitch.R
import com.telriro.permissions.MultiplePermissionsRequester

/**
 * Base of the screens that move data: the requesters of the data permissions (asked when a
 * category is ticked) and the confirmation that cancels a transfer or a selection.
 */
open class BasePermissionActivity : BaseActivity() {

    /** Choice of a two-button message dialog (showMessageDialog). */
    interface DialogChoiceListener {
        fun onPositiveClick(dialog: DialogInterface?)
        fun onNegativeClick(dialog: DialogInterface?)
    }

    val smsRequester = MultiplePermissionsRequester(this, arrayOf(Manifest.permission.READ_SMS))
    val contactsRequester = MultiplePermissionsRequester(
        this, arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    )
    val calendarRequester = MultiplePermissionsRequester(
        this, arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    )
    val callLogRequester = MultiplePermissionsRequester(
        this, arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
    )

    /** Writes a line to the log under the screen's name. */
    fun printMessage(message: String) {
        android.util.Log.d(javaClass.simpleName, message)
    }

    /** Screens with a content_container follow their fragment back stack. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (hasContentContainer()) {
            supportFragmentManager.addOnBackStackChangedListener(BackStackChangeListener(this))
        }
    }

    /**
     * Asks whether to stop: a running transfer (isTransfer) or the current selection. Yes tells the
     * sender screen to cancel and closes this screen.
     */
    fun showCancelConfirm(activity: Activity, isTransfer: Boolean) {
        if (isTransfer) {
            showResourceConfirmDialog(
                R.string.base_cancel_transfer_title,
                R.string.base_cancel_transfer_message,
                R.string.base_yes,
                ExitDialogCallback(this, activity, 1)
            )
        } else {
            showResourceConfirmDialog(
                R.string.base_cancel_selection_title,
                R.string.base_cancel_selection_message,
                R.string.base_yes,
                ExitDialogCallback(this, activity, 0)
            )
        }
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
