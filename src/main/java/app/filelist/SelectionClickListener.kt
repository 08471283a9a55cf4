/*
 * Handles taps that change state rather than open something: ticking a file, hiding a gallery
 * group, expanding a transfer row, asking to delete a transfer, choosing the iOS sender path, or
 * copying text. kind selects the case and data and owner are cast per case; the argument order is
 * kind, data, owner, unlike ItemActionClickListener's owner then extra. The checkbox cases copy
 * the box's state onto the item before calling the adapter's listener, so the model already
 * matches when the listener runs.
 */
package app.filelist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import app.gallery.model.FileData2
import app.gallery.model.GalleryViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.models.TransferFileData
import listeners.SenderChoiceListener
import androidx.core.content.ContextCompat as a_2

class SelectionClickListener(
    val kind: Int,
    val data: Any?,
    val owner: Any?,
) : View.OnClickListener {

    /** Runs the listener's secondary action and dismisses the dialog. */
    constructor(
        listener: SenderChoiceListener,
        marker: Boolean,
        bottomSheet: BottomSheetDialog,
    ) : this(
        kind = 7,
        data = listener,
        owner = bottomSheet
    )

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val item = data as FileData2
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // new state.
                item.isSelected = (v as CheckBox).isChecked
                (owner as AudioFileAdapter).listener.onFileSelected(v.isChecked, "Audio", item)
            }

            1 -> {
                val item = data as FileData2
                item.isSelected = (v as CheckBox).isChecked
                (owner as DocumentFileAdapter).listener.onFileSelected(v.isChecked, "Documents", item)
            }

            2 -> {
                // A null item skips the isSelected write but then throws at item!! on the listener
                // call.
                val item = data as FileData2?
                val checkBox = v as CheckBox
                item?.isSelected = checkBox.isChecked
                (owner as GroupedItemAdapter).let { ad ->
                    ad.onSingleItemListener.onFileSelected(checkBox.isChecked, "Images", item!!)
                }
            }

            3 -> {
                // Flips the group's hidden flag, treating null as not hidden: null or false
                // becomes true, true becomes false; the adapter then redraws every row.
                val item = data as GalleryViewModel?
                item?.apply { isHidden = isHidden != true }
                (owner as GroupedItemAdapter).notifyDataSetChanged()
            }

            4 -> {
                val holder = data as TransferFileAdapter.TransferViewHolder
                val ad = owner as TransferFileAdapter
                val expandIcon = holder.expandIcon
                val subList = holder.subList

                val context = ad.context
                // If subList is null the else branch runs: nothing is shown, the arrow switches to
                // the up icon, and actionText ends up GONE.
                if (subList?.visibility == View.VISIBLE) {
                    subList.visibility = View.GONE
                    expandIcon?.setImageDrawable(a_2.getDrawable(context, R.drawable.ic_down))
                } else {
                    subList?.visibility = View.VISIBLE
                    expandIcon?.setImageDrawable(a_2.getDrawable(context, R.drawable.ic_up))
                }
                // The delete text shows with the categories of an expanded row; the extra text
                // stays hidden.
                holder.actionText?.visibility = subList?.visibility ?: View.GONE
                holder.extraText?.visibility = View.GONE
            }

            5 -> {
                val ad = data as TransferFileAdapter
                val pos = owner as TransferFileData
                // Passes only the record's path to the adapter's delete callback; nothing is
                // removed here.
                ad.onDeleteClickListener.onDeleteRequested(pos.path)
            }

            6 -> {
                val ad = owner as ShareListAdapter
                val checkBox = v as CheckBox
                val item = data as FileData2?
                item?.isSelected = checkBox.isChecked
                ad.singleItemListener.onFileSelected(checkBox.isChecked, "Videos", item!!)
            }

            7 -> {
                (data as SenderChoiceListener).onIosSenderChosen()
                (owner as BottomSheetDialog).dismiss()
            }

            else -> {
                // Any other kind copies the text of the TextView held in owner to the clipboard,
                // labelled with the transfer_key string, and confirms with a short toast.
                val context = data as ReceiverShareActivity
                context.apply {
                    val text = (owner as TextView).text
                    val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText(getString(R.string.transfer_key), text.toString())
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(this, R.string.copied_text, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
