/*
 * Turns a dialog button press into one action chosen by kind, with target holding the object that
 * action needs. Each branch casts target directly, so the caller must pass the type its kind
 * expects, or a ClassCastException is thrown.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import callbacks.StatusListener
import com.evdadex.share.activity.ReceivedFilesActivityNew
import com.evdadex.share.activity.SearchResultActivity
import com.telriro.permissions.BasePermissionRequester
import com.telriro.premiumhelper.PremiumHelper
import androidx.core.app.ActivityCompat as PermissionsCompat

class DialogButtonListener(
    private val target: Any?,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Kind 0 accepts a null target, and the dialog is dismissed before the listener's
            // success callback runs.
            0 -> {
                dialog?.dismiss()
                (target as StatusListener?)?.onSuccess()
            }
            // Kind 1 leaves dismissing to the listener, which receives the dialog.
            1 -> {
                (target as BasePermissionActivity.DialogChoiceListener).onNegativeClick(dialog)
            }
            // Kinds 2 and 3 request the same storage pair under 199, the code that
            // ReceivedFilesActivityNew's and SearchResultActivity's permission results check.
            2 -> {
                (target as ReceivedFilesActivityNew).let { activity ->
                    PermissionsCompat.requestPermissions(
                        activity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        199
                    )
                }
            }
            3 -> {
                (target as SearchResultActivity).let { activity ->
                    PermissionsCompat.requestPermissions(
                        activity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        199
                    )
                }
            }
            // Kind 4 opens this app's system details screen, addressed by a package: URI built
            // from the context's package name.
            4 -> {
                (target as Context).let { context ->
                    runCatching {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:" + context.packageName)
                        context.startActivity(intent)
                        PremiumHelper.a_2.a().g()
                    }
                }
            }
            else -> {
                (target as BasePermissionRequester).d()
                // Any other kind needs a non-null dialog, which is dismissed after d() runs on the
                // target; a null dialog throws here.
                dialog!!.dismiss()
            }
        }
    }
}
