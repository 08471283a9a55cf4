/*
 * Forwards a file-grid click to the adapter's listener with the position, category name and path.
 * It does this only when the file has a positive total size, the selection mode allows it, and
 * both the path and the category name are non-null.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.view.View
import app.gallery.model.FileData2
import kotlin.jvm.internal.Ref

class FileClickListener(val fileData: FileData2, val adapter: FileGridAdapter, val filePath: Ref.ObjectRef<String?>, val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fileData.totalSize > 0) {
            val selectionMode = adapter.selectionMode
            // Mode 2 lets the click through only once currentProgress is 100. Modes 0, 1 and 3
            // pass at any progress, and any other mode drops the click.
            if ((selectionMode == 2 && fileData.currentProgress == 100) || selectionMode == 0 || selectionMode == 1 || selectionMode == 3 ){
                // The path is read from the shared ref at click time, so a value set after
                // construction is still seen.
                val path = filePath.element
                if (path != null) {
                    val categoryName = fileData.categoryName
                    if (categoryName != null) {
                        adapter.listener.onItemClick(position, categoryName, path)
                    }
                }
            }
        }
    }
}
