package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.view.View
import android.widget.CheckBox
import com.ralrovo.phoneswitch.ui.adapters.FileListAdapter
import com.ralrovo.phoneswitch.ui.adapters.ReceivedFilesAdapter
import com.ralrovo.phoneswitch.ui.adapters.TransferFileAdapter
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.ui.rate.RateBarDialog
import compat.PermissionsCompat

/**
 * position is the request code for kind 0 and a list index for the other kinds.
 */
class OptionItemClickListener(private var position: Int, private val kind: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        // 1. Location and storage permission request
        if (kind == 0) {
            val activity = target as BasePermissionActivity
            val hasCustomStorage = activity.hasStoragePermission()
            val isLocationGranted = com.telriro.permissions.a_2.a(activity, "android.permission.ACCESS_FINE_LOCATION")

            // When both permissions are granted no branch matches, and only the sheet is
            // dismissed.
            when {
                !hasCustomStorage && !isLocationGranted -> {
                    // The tapped position is the request code, so results come back tagged with
                    // it.
                    activity.requestPermissions(activity.storagePermission, position)
                }
                !isLocationGranted && activity.hasStoragePermission() -> {
                    PermissionsCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), position)
                }
                isLocationGranted && !activity.hasStoragePermission() -> {
                    activity.requestStorageAccess(position)
                }
            }
            // Runs after whichever branch was taken.
            activity.bottomSheetDialog?.dismiss()
            return
        }

        // 2. FileListAdapter checkbox
        if (kind == 1) {
            val adapter = target as FileListAdapter
            val checkBox = view as CheckBox
            val files = adapter.fileList
            // The model is updated before the listener is told, so the listener already sees the
            // new checked state in fileList.
            files[position].setChecked(checkBox.isChecked)

            val isChecked = checkBox.isChecked
            adapter.clickListener.onItemChecked(0, position, "", isChecked)
            return
        }

        // 3. ReceivedFilesAdapter item
        if (kind == 2) {
            val adapter = target as ReceivedFilesAdapter
            val files = adapter.files
            // Entries without a file ignore taps.
            if (files[position].file != null) {
                val path = files[position].path
                // Asks to delete the paused transfer.
                adapter.listener.onFileOpened(path)
            }
            return
        }

        // 4. TransferFileAdapter item
        if (kind == 3) {
            val adapter = target as TransferFileAdapter
            val items = adapter.items
            if (items[position].getPath() != null) {
                val path = items[position].getPath()
                adapter.listener.onItemDeleted(path)
            }
            return
        }

        // 5. RateBarDialog.e rating selection
        val adapter = target as RateBarDialog.e
        val helper = PremiumHelper.a_2.a()
        val type = helper.i.f(Configuration.o0) as Configuration.RateDialogType
        // SMILES selects d_2, and every other type selects e.
        val rateStrategy: RateBarDialog.b_2 = when (type) {
            Configuration.RateDialogType.SMILES -> com.telriro.premiumhelper.ui.rate.d_2()
            else -> com.telriro.premiumhelper.ui.rate.e()
        }

        val items = adapter.k
        // Every item is reassigned, not only the tapped one, which is why a full
        // notifyDataSetChanged follows.
        for (i in items.indices) {
            (items[i] as RateBarDialog.d_2).d = rateStrategy.a(i, position)
        }

        adapter.l = position
        adapter.notifyDataSetChanged()

        // position must be a valid index in k, or this throws IndexOutOfBoundsException.
        val action = (items[position] as RateBarDialog.d_2).a
        adapter.j.a(action)
    }
}
