/*
 * Flips one file's selection inside a folder of a fileMap category and moves the file, folder and
 * category counts by one. It then has DataHelper refresh the folder's item count, its animation
 * and the category's size text. It returns DataHelper.selectedSize plus or minus that file's
 * totalSize, leaving the stored value for the caller to update.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import java.util.concurrent.Callable

/** Toggles one file's selection within a folder and returns the updated selected size. */
class ItemSelectTask(
    private val key: String,
    private val groupIndex: Int,
    private val fileIndex: Int,
    private val selected: Boolean,
    val context: Context,
) : Callable<Long> {

    override fun call(): Long {
        // A missing fileMap or category throws here; a null folder or file list skips the updates
        // until the final size lookup, which then throws.
        val fileData = DataHelper.fileMap!![key]!!
        var selectedItems = fileData.selectedItems
        val folder = fileData.folderList?.get(groupIndex)
        val fileDataList = folder?.fileDataList
        val fData = fileDataList?.get(fileIndex)
        fData?.isSelection = selected

        // The counts move by one on every call, whatever the file's previous flag was.
        if (selected) {
            selectedItems++
            fData?.selectedItems = 1
            fileData.folderList?.get(groupIndex)?.let { it.selectedItems++ }
        } else {
            selectedItems--
            fData?.selectedItems = 0
            fileData.folderList?.get(groupIndex)?.let { it.selectedItems-- }
        }

        // The folder stays marked selected while its count is nonzero, so going from 1 to 0 clears
        // the mark.
        if (fileData.folderList?.get(groupIndex)?.selectedItems == 0L) {
            fileData.folderList?.get(groupIndex)?.isSelection = false
        } else {
            fileData.folderList?.get(groupIndex)?.isSelection = true
        }

        fileData.selectedItems = selectedItems
        // The category's flag follows its count the same way the folder's does.
        fileData.isSelection = selectedItems != 0L

        // The folder's selected bytes (loadItemCount) are stored before the category text sums them.
        DataHelper.loadItemCount(context, groupIndex, key)

        DataHelper.loadAnimation(groupIndex, key)

        DataHelper.loadSizeInfo(key)
        val selectedSize = DataHelper.selectedSize
        val selectSize = fileDataList?.get(fileIndex)!!.totalSize
        return if (selected) selectedSize + selectSize else selectedSize - selectSize
    }
}
