package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import callbacks.StatusListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.SharingUtils
import listeners.SenderChoiceListener
import listeners.ShareOptionsListener

/**
 * Base of every screen of the app: permission checks and requests, the permission sheet, confirm
 * and message dialogs, the progress dialog, fragment changes and back handling.
 */
open class BaseActivity : AppCompatActivity() {

    /** Mode of the clone-phone lists: 0 choose, 1 send, 2 receive, 3 browse a received transfer. */
    var cachedValue = 0

    /** Simple class name of the fragment on top of the container. */
    var text: String? = null

    /** Told about the answers to requestAllPermissions and to the permission sheet's request. */
    var permissionListener: ShareOptionsListener? = null

    var bottomSheetDialog: BottomSheetDialog? = null
    private var progressDialog: Dialog? = null

    /** Storage permissions below Android 11; from 11 on, all-files access is asked in settings. */
    val storagePermission = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Request code for storage access alone. */
    val storagePermissions = STORAGE_REQUEST

    /** Request code of the permission sheet shown before sending. */
    val sendPermissions = SEND_REQUEST

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /** Reads the lists' mode (DataHelper.countData) into cachedValue. */
    fun loadSelectedValue() {
        cachedValue = DataHelper.countData.value ?: 0
    }

    /** Runs when the fragment on top changes. */
    open fun onCleanup() {
    }

    /** Back: pops the fragment back stack, or closes the screen when it is empty. */
    open fun handleBackPress() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * The clone-phone screens hold their fragments in content_container, with a back stack. The
     * home screen switches its tabs in fragmentContainerView, without one.
     */
    protected fun hasContentContainer() = findViewById<View>(R.id.content_container) != null

    private fun containerId() =
        if (hasContentContainer()) R.id.content_container else R.id.fragmentContainerView

    /** Shows the first fragment of the screen. */
    fun loadFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(containerId(), fragment, fragment.javaClass.simpleName)
            .commit()
    }

    fun replaceFragment(fragment: Fragment) {
        val name = fragment.javaClass.simpleName
        val transaction = supportFragmentManager.beginTransaction()
            .replace(containerId(), fragment, name)
        if (hasContentContainer()) {
            transaction.addToBackStack(name)
        }
        transaction.commit()
    }

    fun addFragment(fragment: Fragment) {
        val name = fragment.javaClass.simpleName
        supportFragmentManager.beginTransaction()
            .add(containerId(), fragment, name)
            .addToBackStack(name)
            .commit()
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    fun hasStoragePermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            storagePermission.all { granted(it) }
        }

    fun hasAnyPermission(permissions: Array<out String>): Boolean = permissions.any { granted(it) }

    /** Storage and every permission that cloning the phone needs. */
    fun hasAllPermissions(): Boolean = hasStoragePermission() && ALL_PERMISSIONS.all { granted(it) }

    /**
     * Asks for every permission that cloning the phone needs, then (from Android 11) for all-files
     * access. The listener gets onFilesPermissionGranted when storage is granted in the end, or
     * onPermissionResult(false) when it is not.
     */
    fun requestAllPermissions(listener: ShareOptionsListener) {
        permissionListener = listener
        val wanted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ALL_PERMISSIONS
        } else {
            ALL_PERMISSIONS + storagePermission
        }
        val missing = wanted.filter { !granted(it) }
        if (missing.isEmpty()) {
            onAllPermissionsAnswered(true)
        } else {
            requestPermissions(missing.toTypedArray(), ALL_REQUEST)
        }
    }

    private fun onAllPermissionsAnswered(mayAskStorage: Boolean) {
        if (mayAskStorage && !hasStoragePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestStorageAccess(ALL_REQUEST)
            return
        }
        val listener = permissionListener ?: return
        if (hasStoragePermission()) {
            listener.onFilesPermissionGranted()
        } else {
            listener.onPermissionResult(false)
        }
    }

    /** Storage access under requestCode: the all-files settings screen from Android 11, else the runtime request. */
    fun requestStorageAccess(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                .setData(Uri.parse("package:$packageName"))
            try {
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                kotlinx.coroutines.rx2.c_2.y()
                startActivityForResult(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode)
            }
        } else {
            requestPermissions(storagePermission, requestCode)
        }
    }

    /**
     * The sheet of what sharing still needs (storage, location). Its button (OptionItemClickListener
     * kind 0) asks for them under requestCode; permissionListener hears the answer for RECEIVE_REQUEST.
     */
    fun showPermissionSheet(requestCode: Int) {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(R.layout.base_permission_sheet)
        val message = SpannableStringBuilder()
        if (!hasStoragePermission()) {
            appendBoldLabel(getString(R.string.base_perm_storage), message)
        }
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            appendBoldLabel(getString(R.string.base_perm_location), message)
        }
        sheet.findViewById<TextView>(R.id.base_sheet_list)?.text = message
        sheet.findViewById<View>(R.id.base_sheet_allow)?.setOnClickListener(OptionItemClickListener(requestCode, 0, this))
        bottomSheetDialog = sheet
        if (!isFinishing) {
            sheet.show()
        }
    }

    private fun onSheetPermissionsAnswered(requestCode: Int) {
        if (requestCode == RECEIVE_REQUEST) {
            permissionListener?.onPermissionResult(
                hasStoragePermission() && granted(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            ALL_REQUEST -> onAllPermissionsAnswered(true)
            RECEIVE_REQUEST, SEND_REQUEST -> {
                // Location first; all-files access (Android 11 on) can only follow in settings.
                if (granted(Manifest.permission.ACCESS_FINE_LOCATION) && !hasStoragePermission() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ) {
                    requestStorageAccess(requestCode)
                } else {
                    onSheetPermissionsAnswered(requestCode)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ALL_REQUEST -> onAllPermissionsAnswered(false)
            RECEIVE_REQUEST, SEND_REQUEST -> onSheetPermissionsAnswered(requestCode)
        }
    }

    /** Asks whether the other phone is an Android phone or an iPhone. */
    fun showPlatformSwitchSheet(isSend: Boolean, listener: SenderChoiceListener) {
        SharingUtils.showSenderChooser(this, !isSend, listener)
    }

    /** Appends label in bold on a line of its own. */
    fun appendBoldLabel(label: String, builder: SpannableStringBuilder) {
        if (builder.isNotEmpty()) {
            builder.append("\n")
        }
        val start = builder.length
        builder.append("• ").append(label)
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        kotlinx.coroutines.rx2.c_2.y()
        context.startActivity(Intent.createChooser(intent, null))
    }

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text))
        Toast.makeText(context, R.string.base_copied, Toast.LENGTH_SHORT).show()
    }

    /** Tells the sender screen to stop; isCanceled also sends the cancel to the other phone. */
    fun sendSharingInterrupt(context: Context, isCanceled: Boolean) {
        context.sendBroadcast(
            Intent(SHARING_INTERRUPT).setPackage(context.packageName).putExtra("isCanceled", isCanceled)
        )
    }

    fun showProgressDialog() {
        dismissDialog()
        val dialog = Dialog(this)
        dialog.setContentView(ProgressBar(this).apply { setPadding(48, 48, 48, 48) })
        dialog.setCancelable(false)
        progressDialog = dialog
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun dismissDialog() {
        try {
            progressDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (ignored: Exception) {
        }
        progressDialog = null
    }

    /** Title, message and a positive button; the other button and cancel report failure. */
    fun showResourceConfirmDialog(title: Int, message: Int, positive: Int, listener: StatusListener?) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive, DialogConfirmListener(listener, 1))
            .setNegativeButton(android.R.string.cancel, DialogConfirmListener(listener, 0))
            .setOnCancelListener(DialogCancelListener(listener, 0))
            .create()
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun showResourceConfirmDialog(title: Int, message: Int, positive: Int, onConfirm: () -> Unit) {
        showResourceConfirmDialog(title, message, positive, object : StatusListener {
            override fun onSuccess() = onConfirm()
            override fun onFailure() {}
        })
    }

    /** A message with one button; the button reports success, cancel reports failure. */
    fun showInfoDialog(message: Int, button: Int, listener: StatusListener?) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(button, DialogConfirmListener(listener, 1))
            .setOnCancelListener(DialogCancelListener(listener, 1))
            .create()
        if (!isFinishing) {
            dialog.show()
        }
    }

    /** A message with two buttons: the first answers onNegativeClick, the second onPositiveClick. */
    fun showMessageDialog(
        message: String,
        negative: String,
        positive: String,
        listener: BasePermissionActivity.DialogChoiceListener
    ) {
        val dialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setNegativeButton(negative, DialogButtonListener(listener, 1))
            .setPositiveButton(positive) { d, _ -> listener.onPositiveClick(d) }
            .create()
        if (!isFinishing) {
            dialog.show()
        }
    }

    object ShareUtils {
        /** Shares the app's store link; false when nothing can share text. */
        @JvmStatic
        fun shareApp(context: Context, source: Int): Boolean {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.base_share_app_text) + "\n" + PLAY_LINK)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return try {
                kotlinx.coroutines.rx2.c_2.y()
                context.startActivity(Intent.createChooser(intent, null))
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }

        /** Opens the file at path in an editor; false when there is none or nothing to open. */
        @JvmStatic
        fun openEditor(context: Context, path: String): Boolean {
            if (path.isEmpty()) {
                return false
            }
            val intent = Intent(Intent.ACTION_EDIT).setData(Uri.parse(path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return try {
                kotlinx.coroutines.rx2.c_2.y()
                context.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    }

    companion object {
        const val RECEIVE_REQUEST = 102
        const val ALL_REQUEST = 103
        const val STORAGE_REQUEST = 104
        const val SEND_REQUEST = 186

        /** Broadcast that SenderDeviceActivity listens to (spelled as it registers it). */
        const val SHARING_INTERRUPT = "Sharing-Interupt"

        const val PLAY_LINK = "https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID"

        /** What cloning the phone needs besides storage. */
        @JvmField
        val ALL_PERMISSIONS = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
