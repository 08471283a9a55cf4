// Stand-in for the premium/ads SDK's rate helper. The SDK's rating flow (store review) is not
// rebuilt: its dialog is a plain one that says so, and nothing is rated or stored.
package com.telriro.premiumhelper.ui.rate

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrovo.phoneswitch.R
import com.telriro.premiumhelper.configuration.Configuration

class RateHelper {
    enum class RateMode { VALIDATE_INTENT, ALL, NONE }

    /** The SDK's preferences, kept in memory here. */
    class Preferences {
        private val values = HashMap<String, String>()
        fun getString(key: String, default: String): String = values[key] ?: default
    }

    /** Configuration (read as `a`). */
    @JvmField
    val a = Configuration()

    /** Preferences (read as `b`). */
    @JvmField
    val b = Preferences()

    /** Shows the rate dialog. */
    fun f(fragmentManager: FragmentManager, theme: Int, source: String?, callback: Any?) {
        RateDialog().show(fragmentManager, "rate_dialog")
    }

    /** The plain rate dialog; onClosed runs once it is dismissed. */
    class RateDialog : DialogFragment() {
        var onClosed: (() -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.base_rate_title)
                .setMessage(R.string.base_rate_message)
                .setPositiveButton(android.R.string.ok, null)
                .create()

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            onClosed?.invoke()
        }
    }

    companion object {
        /** Shows the rate dialog on exit; the callback runs when it is closed. */
        @JvmStatic
        fun d(activity: AppCompatActivity, callback: com.telriro.premiumhelper.e) {
            val dialog = RateDialog()
            dialog.onClosed = { callback.onRateFlowComplete() }
            dialog.show(activity.supportFragmentManager, "rate_dialog")
        }
    }
}
