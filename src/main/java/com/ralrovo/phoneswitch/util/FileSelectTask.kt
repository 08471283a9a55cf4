/*
 * Applies a selection change to the shared DataHelper state, with the public constructor choosing
 * the branch: the Context overload picks kind 0 and the FileData2 overload picks kind 1. Kind 0
 * flags every folder and file of a fileMap category and rebuilds the selected counts from the
 * folder sizes. It then returns DataHelper.selectedSize moved by the category's totalSize, without
 * storing that result. Kind 1 finds the target file by path in the fileMapData category and moves
 * the folder, category and FileSelectionHelper totals. It then posts the summary and the map so
 * observers refresh, and its result is Unit because postValue returns nothing.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import android.util.Log
import com.evdadex.share.util.FileUtils
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import java.util.concurrent.Callable

/** Applies a selection change to a whole category (kind 0) or to a single file (kind 1). */
class FileSelectTask private constructor(
    private val kind: Int,
    private val key: String,
    private val selected: Boolean,
    private val target: Any,
) : Callable<Any?> {

    /**
     * Creates a kind 0 task that selects or clears a whole category.
     */
    constructor(key: String, selected: Boolean, context: Context) : this(0, key, selected, context)

    /**
     * Here the Boolean comes first and the third argument is a FileData2, and this pair is what
     * tells the call apart from the kind 0 overload.
     */
    constructor(
        selected: Boolean,
        key: String,
        fileData2: FileData2,
    ) : this(1, key, selected, fileData2)

    override fun call(): Any? = when (kind) {
        0 -> {
            // This throws NullPointerException if fileMap or the key is missing, and a null
            // folderList or fileDataList below also throws.
            val fileDatas = DataHelper.fileMap!!.get(key)!!
            val selected = selected
            fileDatas.isSelection = selected

            var selectedItems: Long = 0

            for (i in fileDatas.folderList!!.indices) {
                val folderList = fileDatas.folderList

                folderList!![i].isSelection = selected
                Log.e("DataHelper selected", selectedItems.toString())
                for (j in folderList[i].fileDataList!!.indices) {
                    val fileDataList = folderList[i].fileDataList
                    fileDataList!![j].isSelection = selected
                    // Every file has just received the same flag, so the folder count ends as its
                    // full file count when selecting and as zero when clearing; a folder with 5
                    // files adds 5.
                    if (fileDataList[j].isSelection) {
                        fileDataList[j].selectedItems = 1
                        folderList[i].selectedItems = folderList[i].fileDataList!!.size.toLong()
                    } else {
                        fileDataList[j].selectedItems = 0
                        folderList[i].selectedItems = 0L
                    }
                }
                // The sum is taken per folder, so when selecting, the category count equals the
                // number of files across all its folders.
                selectedItems += folderList[i].selectedItems
            }

            if (selected) {
                fileDatas.selectedItems = selectedItems
            } else {
                fileDatas.selectedItems = 0L
            }
            // The returned value is the new selected size, but DataHelper.selectedSize itself is
            // left unchanged, so the caller has to store it.
            if (selected) DataHelper.selectedSize + fileDatas.totalSize else DataHelper.selectedSize - fileDatas.totalSize
        }

        else -> {
            val selectedFile = target as FileData2
            val map: HashMap<String, CategoryData>? = DataHelper.fileMapData.value
            val categoryData = map?.get(key)
            var selected = selected
            // Each folder's file list is scanned in full, and every file whose path equals the
            // target's is updated, including a path that appears in several folders.
            categoryData?.folderList?.forEach {
                val wasSelected = it.isSelected
                it.fileDataList?.forEach { fileData ->
                    if (fileData.filePath == selectedFile.filePath) {
                        fileData.isSelected = selected
                        // The folder and the category count the selected files and bytes.
                        if (selected) {
                            it.fileSize++
                            it.transferredSize += fileData.totalSize
                            categoryData.fileSize++
                            categoryData.transferredSize += fileData.totalSize
                        } else {
                            it.fileSize--
                            it.transferredSize -= fileData.totalSize
                            categoryData.fileSize--
                            categoryData.transferredSize -= fileData.totalSize
                        }
                    }
                }
                // For Audio and Documents, every folder takes the new flag, even one that lacks
                // the file; other categories mark a folder selected only when its selected count
                // reaches its totalItems.
                it.isSelected =
                    if (key == "Audio" || key == "Documents") selected else it.fileSize == it.totalItems
                // A fragment refresh is posted only when a folder's flag actually changes, so it
                // can be posted once per changed folder.
                if (wasSelected != it.isSelected) {
                    FileSelectionHelper.updateFragment.postValue(true)
                }
            }
            // The global totals move by the passed FileData2's own totalItems and totalSize, not
            // by the values of the matched entry in the map.
            if (selected) {
                FileSelectionHelper.itemCount += selectedFile.totalItems
                FileSelectionHelper.totalBytes += selectedFile.totalSize
            } else {
                FileSelectionHelper.itemCount -= selectedFile.totalItems
                FileSelectionHelper.totalBytes -= selectedFile.totalSize
            }
            val formatFileSize = FileUtils.formatFileSize(FileSelectionHelper.totalBytes)
            FileSelectionHelper.summary.postValue("${FileSelectionHelper.itemCount} ($formatFileSize)")
            // The same map object is posted back so observers see the mutated state, and it is
            // posted even when the key had no category.
            DataHelper.fileMapData.postValue(map)
        }
    }
}
