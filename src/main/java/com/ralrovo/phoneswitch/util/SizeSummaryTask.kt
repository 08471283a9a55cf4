/*
 * Produces a category's "selected/total" text from the DataHelper.fileMap folders. Kind 0 reports
 * bytes, and any other kind reports folder counts. A missing category or folder list yields zero
 * amounts rather than an error.
 */
package com.ralrovo.phoneswitch.util

import com.evdadex.share.util.FileUtils
import java.util.concurrent.Callable

/** Builds a "selected/total" text for a category: sizes for kind 0, selected folder counts otherwise. */
class SizeSummaryTask(private val key: String, private val kind: Int) : Callable<String> {
    override fun call(): String = when (kind) {
        0 -> {
            val list = DataHelper.fileMap?.get(key)?.folderList
            var totalBytes = 0L
            var totalSelectedBytes = 0L

            list?.let {
                if (it.size > 0) {
                    for (i in it.indices) {
                        totalBytes += it[i].totalSize
                        // Selected bytes come from each selected folder's stored selectedSize,
                        // such as the value CategorySizeTask writes, and are not recomputed from
                        // the folder's files here.
                        if (it[i].isSelection) {
                            totalSelectedBytes += it[i].selectedSize
                        }
                    }
                }
            }

            val formattedTotalSize = FileUtils.formatFileSize(totalBytes)
            val formattedSelectedSize = FileUtils.formatFileSize(totalSelectedBytes)

            val selectedTokens = formattedSelectedSize.split(" ")
            val totalTokens = formattedTotalSize.split(" ")

            // The units are merged the same way as in the per-folder text: matching units are
            // written once, as in "2/10 MB", and otherwise both full strings are shown.
            val displayText = if (
                selectedTokens.size > 1 &&
                totalTokens.size > 1 &&
                selectedTokens[1] == totalTokens[1]
            ) {
                "${formattedSelectedSize.split(" ")[0]}/${
                    formattedTotalSize.split(" ")[0]
                } ${
                    formattedTotalSize.split(" ")[1]
                }"
            } else {
                "$formattedSelectedSize/$formattedTotalSize"
            }
            displayText
        }

        else -> {
            // This branch counts folders, not files, so 3 selected folders out of 7 give "3/7".
            val fileList = DataHelper.fileMap?.get(key)?.folderList
            var selectedFiles  = 0L
            var totalFiles = 0L
            fileList?.let {
                // The total is the number of folders, and empty folders count toward it.
                totalFiles = it.size.toLong()
                for (i in it.indices) {
                    if (it[i].isSelection) {
                        selectedFiles += 1
                    }
                }
            }
            "$selectedFiles/$totalFiles"
        }
    }
}
