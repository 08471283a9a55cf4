/*
 * Runs when a status callback succeeds. If another app is the default SMS app, it asks the user to
 * make this app the default; otherwise it loads the pending SMS file into ReceivedFilesActivity.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import callbacks.StatusListener

class DefaultSmsRoleHandler(private val activity: ReceivedFilesActivity) : StatusListener {
    /**
     * A failure report is ignored.
     */
    override fun onFailure() {}

    override fun onSuccess() {
        // A null default package, meaning no SMS app is set, falls to the else branch and loads
        // directly, the same as when this app is already the default.
        if (Telephony.Sms.getDefaultSmsPackage(activity) != null &&
            Telephony.Sms.getDefaultSmsPackage(activity) != activity.packageName
        ) {
            // Android Q and later grant the default SMS app through RoleManager; older versions
            // use the ACTION_CHANGE_DEFAULT intent carrying this package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val roleManager = activity.getSystemService(RoleManager::class.java) as RoleManager
                // If the role is already held, no request is started and nothing loads here.
                if (!roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                    val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS)
                    kotlinx.coroutines.rx2.c_2.y()
                    // Both branches use request code 101, so the activity's result handling sees
                    // one code for either path.
                    activity.startActivityForResult(
                        intent,
                        101
                    )
                }

            } else {
                val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.packageName)
                kotlinx.coroutines.rx2.c_2.y()
                activity.startActivityForResult(intent, 101)
            }
        } else {
            activity.prepareSmsLoad()
            val smsFilePath = activity.pendingSmsFilePath
            // loadSMS runs only when a pending SMS file was set.
            if (smsFilePath != null) {
                activity.loadSMS(activity.pendingSmsPosition, smsFilePath)
            }
        }
    }
}
