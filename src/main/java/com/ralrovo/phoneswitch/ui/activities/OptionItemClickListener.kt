package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.view.View
import android.widget.CheckBox
import com.ralrovo.phoneswitch.ui.adapters.FileListAdapter
import com.ralrovo.phoneswitch.ui.adapters.ReceivedFilesAdapter
import com.ralrovo.phoneswitch.ui.adapters.TransferFileAdapter
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * position is the request code for kind 0 and a list index for the other kinds. (The rating-bar
 * branch that shared this class belonged to the premium SDK and is left out.)
 */
class OptionItemClickListener(private var position: Int, private val kind: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        // 1. Location and storage permission request
        if (kind == 0) {
            val activity = target as BasePermissionActivity
            val hasCustomStorage = activity.hasStoragePermission()
            val isLocationGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

            // When both permissions are granted no branch matches, and only the sheet is
            // dismissed.
            when {
                !hasCustomStorage && !isLocationGranted -> {
                    // The tapped position is the request code, so results come back tagged with
                    // it.
                    activity.requestPermissions(activity.storagePermission + Manifest.permission.ACCESS_FINE_LOCATION, position)
                }
                !isLocationGranted && activity.hasStoragePermission() -> {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), position)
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
            val files = adapter.fileDataList
            // The model is updated before the listener is told, so the listener already sees the
            // new checked state in fileList.
            files[position].isSelected = checkBox.isChecked

            val isChecked = checkBox.isChecked
            adapter.clickItemListener.onItemChecked(0, position, "", isChecked)
            return
        }

        // 3. ReceivedFilesAdapter item
        if (kind == 2) {
            val adapter = target as ReceivedFilesAdapter
            val files = adapter.files
            // Entries without a file ignore taps.
            if (files[position].files != null) {
                val path = files[position].key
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
    }
}
