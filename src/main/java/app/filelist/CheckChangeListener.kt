/*
 * Keeps a transfer entry's checked flag in step with its checkbox and reports each toggle to the
 * owning adapter's listener.
 */
package app.filelist

import android.widget.CompoundButton
import com.evdadex.share.models.TransferFileData

class CheckChangeListener(private val transferFileData: TransferFileData, private val owner: TransferFileAdapter) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean,
    ) {
        transferFileData.checked = isChecked // Update file's checked state
        owner.onDeleteClickListener.onSelectionChanged(isChecked)
    }

}
