package com.ralrovo.phoneswitch.ui.adapters

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.ui.activities.ReceivedFilesActivity

/**
 * The mode decides the adapter's type. Mode 0 needs a FolderAdapter2, and any other mode needs a
 * TransferFileAdapter, or the cast throws ClassCastException.
 */
class AdapterClickListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val position: Int,
    private val mode: Int // 0 = FolderAdapter2, otherwise TransferFileAdapter
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val folderAdapter = adapter as FolderAdapter2
                // The view must be a CheckBox. The model is updated from the box's new state
                // before the listener is told.
                val checkBox = v as CheckBox
                folderAdapter.folders[position].isSelected = checkBox.isChecked
                folderAdapter.listener.onItemChecked(
                    position,
                    0,
                    "",
                    checkBox.isChecked
                )
            }
            else ->
            {
                val transferAdapter = adapter as TransferFileAdapter
                val layout = transferAdapter.context
                // The pending-import flag and the transfer key of the clicked item go to
                // ReceivedFilesActivity.
                layout.startActivity( Intent(layout, ReceivedFilesActivity::class.java)
                    .putExtra("key", transferAdapter.items[position].path)
                    .putExtra("isFromPendingImport",true))
            }
        }
    }
}
