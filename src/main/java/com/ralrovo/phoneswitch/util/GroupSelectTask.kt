/*
 * Selects or clears every file of one folder in a fileMap category and moves the category's
 * selected count by that folder's file count. It then has DataHelper reload the category's total
 * and size data. It returns DataHelper.selectedSize plus or minus the folder's totalSize, without
 * storing that result.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import java.util.concurrent.Callable

/** Toggles the selection of a whole folder and returns the updated selected size. */
class GroupSelectTask(
    private val key: String,
    val context: Context,
    private val selected: Boolean,
    private val index: Int,
) : Callable<Long> {

    override fun call(): Long {
        val fileMap = DataHelper.fileMap
        val data = fileMap!![key]
        // A missing fileMap, category or folder list throws, and so does an index outside the
        // list.
        val folderList = data?.folderList!!
        val folder = folderList[index]
        folder.isSelection = selected
        var selectedItems = data.selectedItems

        for (i in folder.fileDataList!!.indices) {
            folder.fileDataList!![i].isSelection = selected
            if (selected) {
                folder.fileDataList!![i].selectedItems = 1
                folder.totalSize
            } else {
                folder.fileDataList!![i].selectedItems = 0
                folder.totalSize
            }
        }
        // Selecting adds the folder's full file count, so 3 plus a 5-file folder gives 8; clearing
        // subtracts the folder's previous count before setting it to zero.
        if (selected) {
            folder.selectedItems = folder.fileDataList!!.size.toLong()
            selectedItems += folder.selectedItems
        } else {
            selectedItems -= folder.selectedItems
            folder.selectedItems = 0L
        }

        data?.selectedItems = selectedItems
        // The category stays selected as long as its count is nonzero.
        data.isSelection = selectedItems != 0L
        // These reloads run after the flags and counts change, so DataHelper reads the updated
        // state.
        DataHelper.loadTotalSize(key)
        DataHelper.loadSizeInfo(key)
        val selectedSize = DataHelper.selectedSize
        val totalSize = folder.totalSize
        return if (selected) selectedSize + totalSize else selectedSize - totalSize
    }
}
