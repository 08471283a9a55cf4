/*
 * Copies a checkbox click into the FileData2's isSelection and reports it through the adapter's
 * listener, with the row position and an empty key.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.view.View
import android.widget.CheckBox
import app.gallery.model.FileData2

class FileCheckListener(
    private val item: FileData2,
    private val adapter: FileListAdapter2,
    private val position: Int
):
   View.OnClickListener {

    override fun onClick(v: View) {
        val checkBox = v as CheckBox

        item.isSelection = checkBox.isChecked

            adapter.listener.onItemChecked(0,position,"",checkBox.isChecked)

    }
}
