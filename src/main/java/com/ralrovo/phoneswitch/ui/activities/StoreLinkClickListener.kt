/*
 * Shares, opens or copies a store link depending on type. Type 0 shares the Play Store link, types
 * 1 and 3 share the App Store link, and type 2 opens the App Store link in a viewer. Any other
 * type copies the App Store link.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.content.Intent
import android.net.Uri
import android.view.View

class StoreLinkClickListener(private val activity: BaseActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> activity.shareText(activity,"https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID")
            1 -> activity.shareText(activity,"https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
            2 -> {
                // If starting the view intent throws, for example because no app handles the link,
                // the error is printed and the click does nothing else.
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
                    }
                    kotlinx.coroutines.rx2.c_2.y()
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            3 -> activity.shareText(activity,"https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
            else -> {
                activity.copyToClipboard(activity, "https://apps.apple.com/us/app/clone-phone-phone-switch/idYOUR_APP_STORE_ID")
            }
        }
    }
}
