/*
 * Sums the totalSize of each file in one folder of a DataHelper.fileMap category, stores the
 * selected part on that folder as selectedSize, and formats both amounts as one "selected/total"
 * string.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import com.evdadex.share.util.FileUtils
import app.gallery.model.FoldersData
import java.util.concurrent.Callable

/** Computes a folder's selected and total size and returns them as "selected/total" text. */
class CategorySizeTask(private val context: Context, private val index: Int, private val key: String) : Callable<String> {
    override fun call(): String {
        var selectedFileSize: Long = 0
        val list = DataHelper.fileMap?.get(key)?.folderList
        var size : Long = 0
        // A missing category or an index past the end of the list leaves both sums at zero, so the
        // text is built from two zero sizes and no folder is updated.
        if (list != null && list.size > index) {
            val folder: FoldersData = list[index]
            val fileDataList = folder.fileDataList
            if (fileDataList != null) {
                for (i in fileDataList.indices) {
                    size += fileDataList[i].totalSize
                    if (fileDataList[i].isSelection) {
                        selectedFileSize += fileDataList[i].totalSize
                    }
                }
            }
            // This runs even when fileDataList is null, and in that case the folder's selectedSize
            // is reset to zero.
            list[index].selectedSize = selectedFileSize
        }
        val formattedTotalSize = FileUtils.formatFileSize(size)
        val formattedSelectedSize = FileUtils.formatFileSize(selectedFileSize)

        val selectedTokens: List<String> = formattedSelectedSize.split(" ")
        val totalTokens: List<String> = formattedTotalSize.split(" ")

        // When both formatted strings split into a number and a unit and the units match, the unit
        // is written once, so "1.2 MB" and "3.4 MB" give "1.2/3.4 MB"; otherwise the two full
        // strings are joined with a slash.
        return if (selectedTokens.size > 1 && totalTokens.size > 1 && selectedTokens[1] == totalTokens[1]) {
            "${selectedTokens[0]}/${totalTokens[0]} ${totalTokens[1]}"
        } else {
            "$formattedSelectedSize/$formattedTotalSize"
        }
    }

}
