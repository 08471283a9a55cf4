/*
 * Takes one updated file record and swaps it into the fragment's file list by path, notifying the
 * grid adapter for Images or Videos and the list adapter otherwise.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.FileData2

// Replaces the entry with the same file path and refreshes its row
internal class FileFragmentFileDataCallback(
    val fragment: FileFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val fileData2 = obj as FileData2
        // Every entry with a matching path is replaced, so duplicate paths each get the new
        // record.
        fragment.fileList.forEachIndexed { index, fileData22 ->
            if (fileData2.filePath == fileData22.filePath) {
                fragment.fileList[index] = fileData2
                if (fragment.categoryType == "Images" || fragment.categoryType == "Videos") {
                    fragment.gridAdapter?.notifyItemChanged(index)
                } else {
                    fragment.listAdapter?.notifyItemChanged(index)
                }
            }
        }
        return Unit
    }
}
