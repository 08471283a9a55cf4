/*
 * Deletes a previewed image or video after the user confirms in a dialog, then closes the preview
 * with a success result. The kind passed at construction picks the branch: 0 treats the activity
 * as an ImagePreview, and any other value treats it as a VideoPreview. Each branch refreshes the
 * preview's selection state, calls one of two DataHelper loaders, removes the media store entry
 * and the file, and only then shows a toast, sets RESULT_OK and finishes.
 */
package app.listeners

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BasePermissionActivity
import com.ralrovo.phoneswitch.ui.activities.preview.ImagePreview
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.util.MediaStoreHelper
import java.io.File

class DeleteConfirmListener2(
    val activity: BasePermissionActivity,
    val imagePath: String?,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                // imagePath must be non-null here, since the cast throws on null, and the activity
                // must really be an ImagePreview.
                val imagePath = imagePath as String
                val imagePreview = activity as ImagePreview
                // This runs before cachedValue is read, so the branch below sees the value it
                // loads; key, category_type, folderPosition and filePosition must all be non-null
                // or the !! throws.
                imagePreview.loadSelectedValue()
                // A cachedValue of 3 selects loadBatch, which also takes the category type; any
                // other value selects loadSubItems.
                if (imagePreview.cachedValue == 3) {
                    DataHelper.loadBatch(
                        imagePreview.key!!,
                        imagePreview.category_type!!,
                        imagePreview.folderPosition!!,
                        imagePreview.filePosition!!,
                        imagePreview
                    )
                } else {
                    DataHelper.loadSubItems(
                        imagePreview,
                        imagePreview.folderPosition!!,
                        imagePreview.filePosition!!,
                        imagePreview.key!!
                    )
                }
                val file = File(imagePath)
                println("asdf my path is here " + file)
                // The media store entry is removed before the file. If the file remains, the toast,
                // result and finish are skipped.
                println("asdf my path is here01 " + MediaStoreHelper.deleteFromMediaStore(imagePreview.getContentResolver(), File(imagePath)))
                // The method returns early only when delete fails and the file still exists; if
                // delete fails because the file is already gone, the success path still runs.
                if (!file.delete() && file.exists()) return
                Toast.makeText(imagePreview, imagePreview.getResources().getString(R.string.toast_img_delete_success), Toast.LENGTH_SHORT).show()
                imagePreview.setResult(Activity.RESULT_OK)
                imagePreview.finish()
            }
            else -> {
                // Any kind other than 0 lands here, so the same non-null path and matching
                // activity type are required, this time VideoPreview.
                val videoPath = imagePath as String
                val videoPreview = activity as VideoPreview
                videoPreview.loadSelectedValue()
                if (videoPreview.cachedValue == 3) {
                    DataHelper.loadBatch(
                        videoPreview.key!!,
                        videoPreview.categoryType!!,
                        videoPreview.folderPosition!!,
                        videoPreview.filePosition!!,
                        videoPreview
                    )
                } else {
                    DataHelper.loadSubItems(
                        videoPreview,
                        videoPreview.folderPosition!!,
                        videoPreview.filePosition!!,
                        videoPreview.key!!
                    )
                }
                val file2 = File(videoPath)
                println("asdf my path is here " + file2)
                println("asdf my path is here01 " + MediaStoreHelper.deleteFromMediaStore(videoPreview.getContentResolver(), File(videoPath)))
                // The same rule as the image branch applies: the method stops only when the file
                // could not be removed and is still on disk.
                if (!file2.delete() && file2.exists()) return
                Toast.makeText(videoPreview, videoPreview.getResources().getString(R.string.toast_img_delete_success), Toast.LENGTH_SHORT).show()
                videoPreview.setResult(Activity.RESULT_OK)
                videoPreview.finish()
            }
        }
    }

}
