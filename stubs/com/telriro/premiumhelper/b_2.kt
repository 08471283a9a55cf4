// Stand-in for the premium/ads SDK's "Premium" facade. Premium status answers "not premium":
// nothing here can buy or restore a purchase, and only a test's own call may set the status.
package com.telriro.premiumhelper

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ralrovo.phoneswitch.R

object b_2 {
    /** Set only by tests; the app never writes it. */
    @JvmStatic
    var premiumForTests = false

    /** Whether the user has an active purchase. */
    @JvmStatic
    fun b(): Boolean = premiumForTests

    /** Hook before the settings screen opens; nothing to prepare here. */
    @JvmStatic
    fun a() {
    }

    /** Hook when a transfer finished (the SDK could show an ad here): no ad is shown. */
    @JvmStatic
    fun c(activity: Activity) {
    }

    object a_2 {
        /** Shows the given title and message in a plain dialog. */
        @JvmStatic
        fun a(activity: Activity, title: String, message: String) {
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        /** Restore purchases: there is no store here, so there is nothing to restore. */
        @JvmStatic
        fun b(activity: Activity) {
            Toast.makeText(activity, R.string.base_no_purchases, Toast.LENGTH_SHORT).show()
        }
    }
}
