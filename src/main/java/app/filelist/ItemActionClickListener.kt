/*
 * Handles taps that open or act on an item, with one listener class serving several screens: kind
 * selects the case, and owner and extra are untyped values that each case casts to the adapter or
 * payload it expects. A pairing that does not match the kind throws ClassCastException on click,
 * and a kind with no case does nothing. The secondary constructor fixes kind 6 for a sender-choice
 * bottom sheet.
 */
package app.filelist

import android.content.Intent
import android.view.View
import app.gallery.model.FileData2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.ReceivedFilesActivity
import com.ralrovo.phoneswitch.ui.activities.preview.AudioPreview
import com.ralrovo.phoneswitch.ui.activities.preview.ImagePreview
import com.ralrovo.phoneswitch.ui.activities.preview.VideoPreview
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.FileUtils
import listeners.SenderChoiceListener

class ItemActionClickListener(
    val kind: Int,
    val owner: Any?,
    val extra: Any?,
) : View.OnClickListener {

    /** Runs the listener's primary action and dismisses the dialog. */
    constructor(
        listener: SenderChoiceListener,
        marker: Boolean,
        bottomSheet: BottomSheetDialog,
    ) : this(
        kind = 6,
        owner = listener,
        extra = bottomSheet
    )

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The audio preview gets the path under "FilePath", unlike the "path" key used by
                // the image and video cases; the receiving activity has to read the same key.
                val adapter = owner as AudioFileAdapter
                val d2 = extra as FileData2
                adapter.context.apply {
                    startActivity(
                        Intent(this, AudioPreview::class.java)
                            .putExtra("FilePath", d2.filePath)
                            .putExtra("is_single_sharing", true)
                    )
                }
            }

            1 -> {
                // owner = DocumentFileAdapter; extra = FileData2
                val adapter = owner as DocumentFileAdapter
                val d2 = extra as FileData2
                d2.filePath.apply {

                    // The MIME type comes from the path here, not from the item's stored type.
                    val mimeTypeFromUrl =
                        FileUtils.getMimeTypeFromUrl(this)
                    FileUtils.openFile(
                        adapter.context,
                        this,
                        mimeTypeFromUrl
                    )
                }
            }

            2 -> {
                // extra is cast as nullable, so a null item starts the preview with a null path
                // rather than failing here.
                val ad = owner as GroupedItemAdapter
                ad.context.apply {
                    startActivity(
                        Intent(this, ImagePreview::class.java)
                            .putExtra("path", (extra as FileData2?)?.filePath)
                            .putExtra("is_single_sharing", true)
                    )
                }
            }

            // Opens the received-files screen for a transfer record, passing its path under "key"
            // and flagging that it came from transfer history.
            3 -> {
                val adapter = owner as TransferFileAdapter
                val d = extra as TransferFileData
                adapter.context.apply {
                    startActivity(
                        Intent(this, ReceivedFilesActivity::class.java)
                            .putExtra("key", d.path)
                            .putExtra("fromTransferHistory", true)
                    )
                }
            }

            4 -> {
                val ad = owner as ShareListAdapter
                ad.context.apply {
                    startActivity(
                        Intent(this, VideoPreview::class.java)
                            .putExtra("path", (extra as FileData2?)?.filePath)
                            .putExtra("is_single_sharing", true)
                    )
                }
            }

            // Pairs with the secondary constructor, which stores the listener as owner and the
            // bottom sheet as extra.
            6 -> {
                (owner as SenderChoiceListener).onAndroidSenderChosen()
                (extra as BottomSheetDialog).dismiss()
            }
        }
    }
}
