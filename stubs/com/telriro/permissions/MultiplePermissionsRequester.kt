// Stand-in for the premium/ads SDK's MultiplePermissionsRequester: it asks the platform for a set
// of runtime permissions and reports the answer through three callbacks the app sets:
// f (all granted), g (the platform wants a rationale first) and h (denied; the flag tells that
// the platform will not ask again, so only the settings screen can grant them).
package com.telriro.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/** Must be created before the activity starts (as a field), since it registers for a result. */
class MultiplePermissionsRequester(
    private val activity: AppCompatActivity,
    val permissions: Array<String>
) : BasePermissionRequester() {

    var f: ((MultiplePermissionsRequester) -> Unit)? = null
    var g: ((MultiplePermissionsRequester, List<String>) -> Unit)? = null
    var h: ((MultiplePermissionsRequester, Map<String, Boolean>, Boolean) -> Unit)? = null

    /** The rationale is offered once per request; its OK button calls d() again. */
    private var rationaleShown = false

    private val launcher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            rationaleShown = false
            if (g()) {
                f?.invoke(this)
            } else {
                val denied = permissions.filter { !granted(it) }
                val neverAskAgain = denied.none {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }
                h?.invoke(this, result, neverAskAgain)
            }
        }

    /** Whether every permission is granted. */
    fun g(): Boolean = permissions.all { granted(it) }

    override fun d() {
        if (g()) {
            f?.invoke(this)
            return
        }
        val missing = permissions.filter { !granted(it) }
        val rationale = g
        if (!rationaleShown && rationale != null &&
            missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        ) {
            rationaleShown = true
            rationale.invoke(this, missing)
            return
        }
        launcher.launch(permissions)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
