/*
 * Runs one bottom-sheet action picked by type. Types 0 and 1 share or copy the App Store link,
 * type 3 shares the Play Store link, and any type not listed copies it. Type 2 requests missing
 * permissions.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.view.View

class StoreDialogClickListener(private val activity: BaseActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                activity.shareText(activity,"https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
            }
            1 -> {
                activity.copyToClipboard(activity,
                    "https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
            }
            2 -> {
                // Permissions are requested only when some are missing and a permission listener
                // is set, but the bottom sheet is dismissed in every case.
                if (!activity.hasAllPermissions()) {
                    activity.permissionListener?.let { listener ->
                        activity.requestAllPermissions(listener)
                    }
                }
                activity.bottomSheetDialog?.dismiss()
            }
            3 -> {
                activity.shareText(activity,"https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID")
            }
            else -> {
                activity.copyToClipboard(activity, "https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID")
            }
        }
    }
}
