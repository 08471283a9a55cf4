/*
 * Base activity for the share screens. It keeps one shared progress dialog, shows error and retry
 * dialogs, and runs a setup chain that ends in actionListener.onStart2 or onStop2.
 * requestStoragePermissions first checks all-files access on API 30 and up, then runtime
 * permissions under request code 201, then calls checkLocationSettings2; onActivityResult and
 * onRequestPermissionsResult pick the chain up again. Request code 1001 serves both the
 * all-files-access screen and the location-settings prompt, and awaitingAllFilesAccess tells their
 * results apart. The static wasStopped flag is set in onStop and cleared on create, restart,
 * finish and back press.
 */
package com.evdadex.share.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat as PermissionCompat
import callbacks.ActionListener
import callbacks.DialogCallback
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.evdadex.share.R

abstract class BaseShareActivity : AppCompatActivity() {
    /**
     * Single progress dialog slot: showProgressDialog replaces whatever is here, and
     * dismissProgressDialog closes it.
     */
    @JvmField
    var progressDialog: Dialog? = null
    @JvmField
    var actionListener: ActionListener? = null
    /**
     * Enabled from the start and registered in onCreate, so back presses reach handleBackPressed
     * until that method disables this callback.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }
    /**
     * Checked on API 30 to 32 only once all-files access is held; if any entry is missing, the
     * whole array is requested under code 201.
     */
    val permissionsApi30 = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.INTERNET
    )

    /**
     * Same role for API 33 and up, adding NEARBY_WIFI_DEVICES, which exists only from that level.
     */
    val permissionsApi33 = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.NEARBY_WIFI_DEVICES,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.INTERNET
    )

    /**
     * Used on API 23 to 29, where there is no all-files-access step, so the storage read and write
     * permissions are requested at runtime with the rest.
     */
    val permissionsApi23 = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET
    )
    /**
     * When true, the next onRestart clears it and runs requestStoragePermissions again.
     */
    var pendingPermissionRequest = false
    /**
     * Set just before the all-files-access screen opens, so onActivityResult can tell that 1001
     * result from the location-settings one.
     */
    private var awaitingAllFilesAccess = false

    companion object {
        /**
         * Static, so every instance of every subclass shares it: true after onStop, false after
         * onCreate, finish, onRestart or handleBackPressed.
         */
        var wasStopped = false
    }

    open fun handleBackPressed() {
        // Disabling the callback first lets the dispatcher fall through to the default back
        // handling; left enabled, onBackPressed would call this method again.
        backPressedCallback.isEnabled = false
        wasStopped = false
        onBackPressedDispatcher.onBackPressed()
    }


    fun dismissProgressDialog() {
        try {
            // Dismisses only a dialog that is showing, and any exception from dismiss is swallowed
            // so closing never fails the caller.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (_: Exception) {
            //ignore
        }
    }

    /**
     * A back press cancels the dialog and reports onFailure, the positive button reports
     * onSuccess, and a touch outside does nothing. The dialog is returned even if show threw; in
     * that case the message appears as a toast instead.
     */
    fun showErrorDialog(
        message: String,
        buttonText: String,
        onClickListener: DialogCallback?
    ): AlertDialog {

        Log.d("ReceiverShareActivity", "Test onFileTransferCanceled1111...."+message+"  "+buttonText)

        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage("" + message)
        builder.setCancelable(true)
        builder.setPositiveButton(buttonText, DialogPositiveListener(onClickListener))
        builder.setOnCancelListener(DialogCancelListener(onClickListener))
        val createProgressDialog = builder.create()
        try {
            createProgressDialog.setCanceledOnTouchOutside(false)
            createProgressDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(message)
        }
        return createProgressDialog
    }

    /**
     * Takes string resource ids and resolves them here. The dialog is not shown once the activity
     * is finishing, and nothing is returned, so callers cannot dismiss it themselves.
     */
    fun showRetryDialog(
        message: Int,
        buttonText: Int,
        cancelText: Int,
        onClickListener: DialogCallback?
    ) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        val messageText = resources.getString(message)
        val buttonText = resources.getString(buttonText)
        val cancelText = resources.getString(cancelText)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setMessage("" + messageText)
        builder.setCancelable(true)
        builder.setPositiveButton(buttonText, ConfirmClickListener(onClickListener))
        builder.setNegativeButton(
            cancelText,
            CancelClickListener2(onClickListener)
        )

        builder.setOnCancelListener(CancelListener(onClickListener))
        var createProgressDialog: Dialog = builder.create()
        try {
            createProgressDialog.setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                createProgressDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves both resource ids and delegates to showErrorDialog, discarding the returned dialog.
     */
    fun showMessageDialog(message: Int, okId: Int, onClickListener: DialogCallback?) {
        val messageText = resources.getString(message)
        val okIdText = resources.getString(okId)
        showErrorDialog(messageText, okIdText, onClickListener)
    }


    /**
     * Success calls onStart2. A resolvable failure opens the system prompt under 1001, with its
     * answer handled in onActivityResult. Any other failure, or a SendIntentException, calls
     * onStop2.
     */
    fun checkLocationSettings2() {
        // Asks for updates every 10 s, 5 s at fastest, at priority 100, the high-accuracy level;
        // the settings client checks whether the device's location settings can satisfy this
        // request.
        val locationRequest = LocationRequest()
            .setInterval(10000)
            .setFastestInterval(5000)
            .setPriority(100)
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        // False marks location as helpful rather than required, which changes only how the system
        // prompt is worded.
        builder.setAlwaysShow(false)
        val task: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(this)
            .checkLocationSettings(builder.build())
        // Both listeners are activity-scoped, so Play Services removes them when the activity
        // stops, and a result arriving after onStop is not delivered.
        task.addOnSuccessListener(
            this,
            OnSuccessListener<LocationSettingsResponse> {
                if (actionListener != null) {
                    actionListener!!.onStart2()
                }
            },
        )
        task.addOnFailureListener(
            this,
            object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    if (e is ResolvableApiException) {
                        try {
                            // The all-files-access screen also uses 1001; onActivityResult routes
                            // this result by awaitingAllFilesAccess being false.
                            e.startResolutionForResult(this@BaseShareActivity, 1001)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            actionListener?.onStop2()
                        }
                    } else {
                        actionListener?.onStop2()
                    }
                }
            },
        )
    }

    /**
     * Replaces any existing progress dialog, so progressDialog references only one at a time.
     * Neither back nor an outside touch can cancel it; when a listener is given, DialogKeyListener
     * receives the dialog's key events along with it. Any failure during creation is printed, and
     * the dialog may then not appear.
     */
    fun showProgressDialog(cancelSenderListener: DialogInterface.OnCancelListener?) {
        try {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } catch (_: Exception) {
        }
        try {
            // progress dialog theme
            progressDialog = Dialog(this, R.style.ShareProgressDialog)
            progressDialog!!.setContentView(R.layout.view_progress_alert)
            progressDialog!!.setCancelable(false)
            if (cancelSenderListener != null) {
                progressDialog!!.setOnKeyListener(
                    DialogKeyListener(
                        this, cancelSenderListener
                    ),
                )
            }
            progressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showToast(message: String?) {
        // Null or empty messages are skipped, so callers can pass unchecked text.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Entry point of the setup chain. Example on API 33: without all-files access, the settings
     * screen opens and the result returns through onActivityResult. With access, a missing
     * NEARBY_WIFI_DEVICES triggers a 201 request, and checkLocationSettings2 runs only when every
     * permission is held.
     */
    fun requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (Environment.isExternalStorageManager()) {
                for (permission in this.permissionsApi33) {
                    // The first missing permission requests the whole array; entries already held
                    // come back granted, and onRequestPermissionsResult continues the chain.
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.requestPermissions(this,
                            permissionsApi33,
                            201
                        )
                        return
                    }
                }
                checkLocationSettings2()
                return
            }
            val intent: Intent
            val intent2: Intent
            // Set before launching, so the 1001 result goes to the all-files branch even when the
            // fallback intent is used.
            awaitingAllFilesAccess = true
            try {
                // Opens the per-app screen first; if that throws, the general all-files list opens
                // instead under the same request code.
                intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setData(Uri.parse("package:" + applicationContext.packageName))
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(
                    intent,
                    1001
                )
            } catch (e: java.lang.Exception) {
                intent2 = Intent()
                intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(
                    intent2,
                    1001
                )
            }
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Same flow as the API 33 branch, using permissionsApi30.
            if (Environment.isExternalStorageManager()) {
                for (permission in this.permissionsApi30) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.requestPermissions(this,
                            permissionsApi30,
                            201
                        )
                        return
                    }
                }
                checkLocationSettings2()
                return
            }
            val intent: Intent
            val intent2: Intent
            awaitingAllFilesAccess = true
            try {
                intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setData(Uri.parse("package:" + applicationContext.packageName))
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(
                    intent,
                    1001
                )
            } catch (e: java.lang.Exception) {
                intent2 = Intent()
                intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(
                    intent2,
                    1001
                )
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Below API 30 there is no all-files step, so runtime permissions, storage included,
            // gate the location check.
            for (permission in this.permissionsApi23) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionCompat.requestPermissions(this,
                        permissionsApi23,
                        201
                    )
                    return
                }
            }
            checkLocationSettings2()
        } else {
            // Below API 23 permissions are granted at install, so the chain goes straight to the
            // location check.
            checkLocationSettings2()
        }
    }

    override fun finish() {
        super.finish()
        // Clears the static flag on every finish, including the one from the denied-permission
        // dialog.
        wasStopped = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for 1001 come from two sources, and the flag decides which: the all-files
        // screen, or the location prompt from checkLocationSettings2.
        if (requestCode == 1001) {
            if (awaitingAllFilesAccess) {
                // Cleared before re-entering requestStoragePermissions, so a later location-prompt
                // result, also 1001, reaches the resultCode branches instead.
                awaitingAllFilesAccess = false
                // Granted access re-runs the chain, which now moves on to runtime permissions;
                // refused access ends it with onStop2.
                if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                    requestStoragePermissions()
                } else {
                    actionListener?.onStop2()
                }
            } else if (resultCode == RESULT_OK) {
                if (actionListener != null) {
                    actionListener!!.onStart2()
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (actionListener != null) {
                    actionListener!!.onStop2()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasStopped = false
        // Registers backPressedCallback, so back presses go through handleBackPressed.
        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out kotlin.String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted, so nothing happens. Otherwise
        // permissions are scanned in order: the first denial shows a dialog that offers the app
        // settings screen or finishing the activity, and ends the scan. If none is denied, the
        // chain continues to the location check.
        if (201 == requestCode && grantResults.isNotEmpty()) {
            val length = permissions.size
            var i = 0
            while (true) {
                if (i >= length) {
                    checkLocationSettings2()
                    break
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    builder.setMessage(getString(R.string.permission_denied_permanent_message))
                        .setPositiveButton(resources.getString(R.string.open)) { _, _ ->
                            // Only the app's settings page can grant a permission denied for good.
                            kotlinx.coroutines.rx2.c_2.y()
                            startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", packageName, null))
                            )
                        }
                        .setNegativeButton(resources.getString(R.string.permission_dialog_close)) { _, _ -> finish() }
                    builder.create().show()
                    break
                } else {
                    i++
                }
            }
        }
        // Only request code 101 reaches the location result handling below.
        if (requestCode != 101) {
            return
        }
        // A granted coarse or background location permission sets locationGranted; only a granted
        // background permission sets ok. Example: coarse granted and background denied gives
        // locationGranted true and ok false, so the background-disabled toast follows.
        var locationGranted = false
        var ok = false
        for (i2 in permissions.indices) {
            if (permissions[i2].equals(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    true
                )
            ) {
                // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so a negative value is a
                // denial; this break skips any later entries. Duration 0 is LENGTH_SHORT.
                if (grantResults[i2] < 0) {
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.location_permission_denied),
                        0
                    ).show()
                    break
                }
                Toast.makeText(
                    applicationContext,
                    applicationContext.getString(R.string.location_permission),
                    0
                ).show()
                locationGranted = true
            } else if (permissions[i2].equals(
                    "android.permission.ACCESS_BACKGROUND_LOCATION",
                    true
                )
            ) {
                if (grantResults[i2] >= 0) {
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.bg_location_service_access_enabled),
                        0
                    ).show()
                    locationGranted = true
                    ok = true
                } else {
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.bg_location_service_access_disabled),
                        0
                    ).show()
                }
            }
        }
        if (locationGranted) {
            if (ok) {
                Toast.makeText(
                    applicationContext,
                    applicationContext.getString(R.string.hotspot_permission_enabled),
                    0
                ).show()
            } else {
                Toast.makeText(
                    applicationContext,
                    applicationContext.getString(R.string.hotspot_permission_bg_disbaled),
                    0
                ).show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (wasStopped) {
            var sharedPreferences: SharedPreferences =
                getSharedPreferences("prefs_local_share", 0)
            var showDialog = sharedPreferences.getBoolean("PREF_SHOW_PASSWORD", false)
        }
        wasStopped = false

        // Check if there's a pending permission request
        if (pendingPermissionRequest) {
            // Cleared before the call, so a settings screen opened by that call does not cause a
            // repeat request when this activity restarts.
            pendingPermissionRequest = false
            requestStoragePermissions()
        }
    }

    override fun onStop() {
        super.onStop()
        // Lets the next onRestart know the activity had been stopped.
        wasStopped = true
    }

    /**
     * Dismisses before notifying, so onSuccess runs with the dialog already closed; a null
     * callback only dismisses.
     */
    class DialogPositiveListener constructor(
        private val onClickListener: DialogCallback?,
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            onClickListener?.onSuccess()
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by back, and reports onFailure; the positive
     * button does not trigger it.
     */
    class DialogCancelListener constructor(
        private val onClickListener: DialogCallback?,
    ) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            onClickListener?.onFailure()
        }
    }

}
