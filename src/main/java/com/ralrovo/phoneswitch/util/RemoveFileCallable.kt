/*
 * Removes one file, picked by folder and child index, from the category that DataHelper.fileMap
 * holds under key, and returns the selected size left afterwards. The folder and category counters
 * are reduced first, while the file is still in its list. Its entries then leave
 * DataHelper.fileDataList, and the file leaves the folder list. DataHelper's animation and
 * item-count helpers run last, so they see the shortened list.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import com.evdadex.share.util.FileUtils
import java.util.concurrent.Callable

class RemoveFileCallable(
    val context: Context, private val groupIndex: Int, private val childIndex:Int, private var key: String
) : Callable<Long> {

    override fun call(): Long {

        val fileData = DataHelper.fileMap?.get(key)
        val folderDataList = DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.fileDataList
        // Selected counters are changed only when the folder's isSelection flag is set.
        if (DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.isSelection!!) {
            DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.selectedItems = DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.selectedItems!! - 1
            // Runs before the folder total is reduced below, so it starts from the folder's current
            // selected size.
            DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.selectedSize = (DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.selectedSize!! - folderDataList!![childIndex].selectedSize!!)
        }

        if (fileData?.isSelection!! && fileData != null) {

            fileData.selectedItems = fileData.selectedItems - 1
        }

        // Example: a folder totalSize of 500 and a file totalSize of 200 leave 300, and
        // totalSizeTxt is then formatted from that new 300.
        DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalItems = DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalItems!! - 1
        DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalSize = DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalSize!! - folderDataList!![childIndex].totalSize!!
        DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalSizeTxt = FileUtils.formatFileSize(DataHelper.fileMap?.get(key)?.folderList?.get(groupIndex)?.totalSize!!)

        fileData.totalItems = fileData.totalItems - 1

        try {
            // A failure here is only printed, so the counter changes above stay and the file is
            // still removed below.
            DataHelper.fileDataList?.removeAll(
                DataHelper.loadBackgroundRemoveFileList(
                    folderDataList,
                    childIndex
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs only after every read of folderDataList[childIndex] above, because removing
        // earlier would shift the index onto the next file.
        val removed = folderDataList!!.removeAt(childIndex)

        DataHelper.loadAnimation(groupIndex, key)
        DataHelper.loadItemCount(context, groupIndex, key)
        // Selected size after the removal of that file
        val selectedSize = DataHelper.selectedSize - removed.totalSize

        return selectedSize

    }


}
