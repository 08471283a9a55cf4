/*
 * Handles taps on file rows and on grid checkboxes. With mode 0 it works on a FileListAdapter2
 * row: audio items go to the adapter's ItemClickListener, apps are opened or installed, and other
 * files are opened with a MIME type derived from their path. When the adapter's selectionMode is 2
 * or 3, the path is rebuilt under a Clone Phone folder on external storage before it is used. Any
 * other mode treats the view as a CheckBox on a FileGridAdapter and records the selection.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.os.Environment
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.evdadex.share.util.FileUtils
import listener.ItemClickListener
import app.gallery.model.FileData2
import java.io.File

class FileItemClickListener(
    private val fileData: FileData2,
    private val adapter: RecyclerView.Adapter<*>,
    private val position: Int,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        var appPath: String?
        when (mode) {
            0 -> {
                val cloneAdapter = adapter as FileListAdapter2
                // Items with a total size of 0 ignore the tap.
                if (fileData.totalSize > 0L) {
                    val categoryType = cloneAdapter.categoryType
                    val isAudio = categoryType == "Audio"
                    // This local mode is the adapter's selectionMode and shadows the constructor's
                    // mode; a null value falls through to the plain-path branches below.
                    val mode = cloneAdapter.selectionMode
                    val itemClickListener: ItemClickListener = cloneAdapter.listener
                    if (isAudio) {
                        if (mode != null && mode == 2 || mode != null && mode == 3) {
                            val path: String?
                            if (mode != null && mode == 2) {
                                // In selectionMode 2 the rebuilt path is used only once
                                // currentProgress reaches 100; below that the tap does nothing.
                                if (fileData.currentProgress == 100) {
                                    path = fileData.filePath
                                    if (path != null) {
                                        // The external storage root is cut off, so
                                        // "/storage/emulated/0/Music/a.mp3" leaves "/Music/a.mp3".
                                        appPath = path.removePrefix(
                                            Environment.getExternalStorageDirectory().getAbsolutePath()
                                        )
                                    } else {
                                        appPath = null
                                    }
                                    val absPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    // With root /storage/emulated/0 and file
                                    // /storage/emulated/0/Music/a.mp3 this gives
                                    // /storage/emulated/0/Clone Phone/Music/a.mp3. A path outside
                                    // the root is kept whole, so /sdcard/a.mp3 becomes
                                    // /storage/emulated/0/Clone Phone/sdcard/a.mp3.
                                    val filePath = absPath + File.separator + "Clone Phone" + appPath
                                    if (filePath != null) {
                                        itemClickListener.onItemClick(position, categoryType, filePath)
                                    }
                                }
                            } else if (mode == 3) {
                                // selectionMode 3 builds the same path without checking progress.
                                path = fileData.filePath
                                if (path != null) {
                                    appPath = path.removePrefix(
                                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                    )
                                } else {
                                    appPath = null
                                }
                                val absPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                val filePath = absPath + File.separator + "Clone Phone" + appPath
                                if (filePath != null) {
                                    itemClickListener.onItemClick(position, categoryType, filePath)
                                }
                            }
                        } else {
                            // Audio outside selectionModes 2 and 3 is passed on with its original
                            // path, and nothing happens when that path is null.
                            val audioPath = fileData.filePath
                            if (audioPath != null) {
                                itemClickListener.onItemClick(position, categoryType, audioPath)
                            }
                        }
                    } else if (categoryType == "Apps") {
                        // Apps are checked before selectionMode, so they never take the Clone
                        // Phone path.
                        FileUtils.openOrInstallApp(cloneAdapter.context, fileData.packageName, fileData.filePath)
                    } else if (mode != null && mode == 2 || mode != null && mode == 3) {
                        if (mode != null && mode == 2) {
                            if (fileData.currentProgress == 100) {
                                appPath = fileData.filePath
                                if (appPath != null) {
                                    // Same prefix strip as for audio, then the remainder goes to
                                    // arrayOf(...).joinToString together with the root and "Clone Phone".
                                    appPath = appPath.removePrefix(
                                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                    )
                                }
                                // joinToString("") concatenates the four parts, giving the same
                                // layout as the audio branch.
                                appPath = arrayOf(
                                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                                    File.separator,
                                    "Clone Phone",
                                    appPath
                                ).joinToString("")
                                FileUtils.openFile(
                                    cloneAdapter.context,
                                    appPath,
                                    FileUtils.getMimeTypeFromUrl(appPath)
                                )
                            }
                        } else if (mode == 3) {
                            appPath = fileData.filePath
                            if (appPath != null) {
                                appPath = appPath.removePrefix(
                                    Environment.getExternalStorageDirectory().getAbsolutePath()
                                )
                            }
                            appPath = arrayOf(
                                Environment.getExternalStorageDirectory().getAbsolutePath(),
                                File.separator,
                                "Clone Phone",
                                appPath
                            ).joinToString("")
                            // Unlike selectionMode 2, the file is opened whatever its
                            // currentProgress.
                            FileUtils.openFile(
                                cloneAdapter.context,
                                appPath,
                                FileUtils.getMimeTypeFromUrl(appPath)
                            )
                        }
                    } else {
                        // Outside selectionModes 2 and 3, the stored path is opened as it is.
                        appPath = fileData.filePath
                        FileUtils.openFile(cloneAdapter.context, appPath, FileUtils.getMimeTypeFromUrl(appPath))
                    }
                }
            }
            else -> {
                val cloneAdapter2 = adapter as FileGridAdapter
                // The CheckBox has already toggled when its click listener runs, so isChecked is
                // the new state, and that state is copied into isSelection.
                fileData.isSelection = (v as CheckBox).isChecked
                val isSelected = v.isChecked
                // The listener gets 0 and an empty string as fixed arguments, plus the position
                // captured when this listener was created.
                cloneAdapter2.listener.onItemChecked(0, position, "", isSelected)
            }
        }
    }
}
