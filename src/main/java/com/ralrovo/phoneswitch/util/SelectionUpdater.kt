package com.ralrovo.phoneswitch.util

import com.evdadex.share.util.FileUtils
import java.util.concurrent.Callable

class SelectionUpdater(
    private val checked: Boolean,
    private val categoryKey: String,
    private val folderName: String? = null
) : Callable<Unit> {
    /**
     * Sets every folder and file under categoryKey (only the folders named folderName, when it is
     * given) to checked. Counts and sizes change only for files whose state differs, so repeating
     * a call leaves the totals unchanged.
     */
    override fun call() {
        // A missing map or category skips the loop but still writes the map back and republishes
        // the summary.
        val currentMap = DataHelper.fileMapData.value
        val category = currentMap?.get(categoryKey)
        category?.folderList?.forEach { folder ->
            if (folderName != null && folder.folderName != folderName) return@forEach
            folder.isSelected = checked
            folder.fileDataList?.forEach { file ->
                if (file.isSelected != checked) {
                    file.isSelected = checked
                    // The folder and the category count the selected files and bytes.
                    if (checked) {
                        folder.fileSize++
                        folder.transferredSize += file.totalSize
                        category.fileSize++
                        category.transferredSize += file.totalSize
                    } else {
                        folder.fileSize--
                        folder.transferredSize -= file.totalSize
                        category.fileSize--
                        category.transferredSize -= file.totalSize
                    }
                    if (checked) {
                        FileSelectionHelper.itemCount += file.totalItems
                        FileSelectionHelper.totalBytes += file.totalSize
                    } else {
                        FileSelectionHelper.itemCount -= file.totalItems
                        FileSelectionHelper.totalBytes -= file.totalSize
                    }
                }
            }
        }
        DataHelper.fileMapData.postValue(currentMap)
        // The summary is the global selected count followed by the formatted size in parentheses.
        val summary = "${FileSelectionHelper.itemCount} (${FileUtils.formatFileSize(FileSelectionHelper.totalBytes)})"
        FileSelectionHelper.summary.postValue(summary)

        // Only the exact keys Images and Videos signal a media selection change.
        val largeCategories = setOf("Images", "Videos")
        if (categoryKey in largeCategories) {
            FileSelectionHelper.mediaSelectionChanged.postValue(true)
        }
    }
}
