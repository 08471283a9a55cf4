package app.listeners

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import com.evdadex.share.util.MediaStoreHelper
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.util.DataHelper
import java.io.File

/**
 * Positive button of a delete dialog. Kind 0: AudioPreview's file (a path); it first updates the
 * clone selection the way DeleteConfirmListener2 does for images and videos. Kind 2: the
 * PlayerActivity track (a File). Both remove the media-store row and the file, toast, and close
 * the screen with RESULT_OK. If the file remains, the toast, result and finish are skipped.
 */
class DeleteConfirmListener(val activity: Activity, val file: Any?, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val target = if (kind == 0) File(file as String) else file as File
        if (kind == 0) {
            val preview = activity as AudioPreview
            preview.loadSelectedValue()
            if (preview.cachedValue == 3) {
                DataHelper.loadBatch(preview.extraKey!!, preview.categoryType!!, preview.folderPosition!!, preview.filePosition!!, preview)
            } else {
                DataHelper.loadSubItems(preview, preview.folderPosition!!, preview.filePosition!!, preview.extraKey!!)
            }
        }
        MediaStoreHelper.deleteFromMediaStore(activity.contentResolver, target)
        if (!target.delete() && target.exists()) return
        Toast.makeText(activity, activity.getString(R.string.toast_img_delete_success), Toast.LENGTH_SHORT).show()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
