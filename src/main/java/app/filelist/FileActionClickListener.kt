/*
 * Handles one click in one of three ways chosen by kind, casting payload, key and target to the
 * types that branch needs. Kind 0 marks a file list row as finished and opens the file's preview
 * by its album. Kind 1 reports a received file as deleted while its progress is 0. Any other kind
 * resumes a paused transfer in SenderDeviceActivity and closes the pause list.
 */
package app.filelist

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.ui.activities.preview.ImagePreview
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import com.ralrovo.phoneswitch.ui.adapters.ReceivedFilesAdapter
import com.ralrovo.phoneswitch.ui.fragments.PauseListFragment
import com.evdadex.share.activity.SenderDeviceActivity
import com.evdadex.share.models.FileData
import com.evdadex.share.util.FileUtils
import kotlin.jvm.internal.Ref
import app.transfer.model.FileItem2
import java.io.File

/**
 * The arguments are untyped, so if a caller passes the wrong objects for its kind, the click fails
 * with a cast exception.
 */
class FileActionClickListener(
    private val payload: Any?,
    private val kind: Int,
    private val key: Any?,
    private val target: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val item = payload as FileData
                val adapter = key as FileListAdapter
                val holder = target as FileListAdapter.FileViewHolder
                // The path is taken from item.mimeType and is treated as a file path from here on.
                var path: String? = item.mimeType
                val mode = adapter.viewMode

                // In mode 2 the external storage root is stripped. For example, with root
                // /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg becomes
                // /DCIM/a.jpg. Other modes, and paths that are null or don't match, pass through
                // unchanged.
                val calculatedPath = if (mode == 2 && path != null && path.startsWith(Environment.getExternalStorageDirectory().absolutePath)) {
                    path.substring(Environment.getExternalStorageDirectory().absolutePath.length, path.length)
                } else {
                    path
                }

                // Received files live under the "Clone Phone" folder of external storage
                val finalPath = if (mode == 2) {
                    // Continuing the example, /DCIM/a.jpg becomes /storage/emulated/0/Clone
                    // Phone/DCIM/a.jpg.
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + "Clone Phone" + calculatedPath
                } else {
                    calculatedPath
                }

                // Only mode 1, or mode 2 with item.type equal to 100, updates the row and opens
                // the file; any other click does nothing.
                if ((mode == 2 && item.type == 100) || mode == 1) {
                    holder.progressBar?.progress = item.type
                    holder.doneIcon?.visibility = View.VISIBLE
                    holder.percentText?.visibility = View.GONE

                    val context = adapter.context
                    if (mode == 1) {
                        holder.statusText?.text = context.resources.getString(R.string.str_sent)
                    } else {
                        holder.statusText?.text = context.resources.getString(R.string.receive_done)
                    }

                    // Nothing opens unless both mimeType and album are set and album is one of the
                    // four names. The audio preview reads its path under "FilePath", the others
                    // under "path".
                    if (item.mimeType != null && item.album != null) {
                        when (item.album) {
                            "Images" -> context.startActivity(Intent(context, ImagePreview::class.java).putExtra("path", finalPath))
                            "Videos" -> context.startActivity(Intent(context, VideoPreview::class.java).putExtra("path", finalPath))
                            "Documents" -> FileUtils.openFile(context, finalPath, FileUtils.getMimeTypeFromUrl(finalPath))
                            "Audio" -> context.startActivity(Intent(context, AudioPreview::class.java).putExtra("FilePath", finalPath))
                        }
                    }
                }
            }
            1 -> {
                val item = payload as FileItem2
                // The element is read when the click happens, so a value assigned through the
                // shared Ref after this listener was built is the one reported.
                val keyRef = key as Ref.ObjectRef<String?>
                val adapter = target as ReceivedFilesAdapter

                if (item.progress == 0) {
                    keyRef.element?.let { adapter.listener.onFileDeleted(it) }
                }
            }
            else -> {
                val fragment = payload as PauseListFragment
                val keyValue = key as String
                val dialog = target as BottomSheetDialog
                // The sheet is dismissed and the host activity finished only after the resume
                // intent starts. The finish throws if the fragment's context is null or not an
                // Activity.
                fragment.startActivity(Intent(fragment.context, SenderDeviceActivity::class.java).putExtra("isResume", true).putExtra("key", keyValue))
                dialog.dismiss()
                (fragment.context as Activity).finish()
            }
        }
    }
}
