package com.ralrovo.phoneswitch.util

import com.evdadex.share.util.FileUtils
import java.util.concurrent.Callable

class SelectionUpdater(
    private val checked: Boolean,
    private val categoryKey: String
) : Callable<Unit> {
    /**
     * Sets every folder and file under categoryKey to checked. Counts and sizes change only for
     * files whose state differs, so repeating a call leaves the totals unchanged.
     */
    override fun call() {
        // A missing map or category skips the loop but still writes the map back and republishes
        // the summary.
        val currentMap = DataCache.fileMapData.d()
        val category = currentMap?.get(categoryKey)
        category?.folderList?.forEach { folder ->
            folder.isSelected = checked
            folder.fileDataList?.forEach { file ->
                if (file.isSelected != checked) {
                    file.isSelected = checked
                    if (checked) {
                        val previousCount = folder.fileSize++
                        folder.transferredSize += file.totalSize
                        category.selectedFileCount = previousCount + 2
                        category.selectedFileSize = folder.transferredSize + file.totalSize
                    } else {
                        val previousCount = folder.fileSize--
                        folder.transferredSize -= file.totalSize
                        category.selectedFileCount = previousCount - 2
                        category.selectedFileSize = folder.transferredSize - file.totalSize
                    }
                    if (checked) {
                        FileSelectionHelper.selectedCount += file.totalItems
                        FileSelectionHelper.selectedSize += file.totalSize
                    } else {
                        FileSelectionHelper.selectedCount -= file.totalItems
                        FileSelectionHelper.selectedSize -= file.totalSize
                    }
                }
            }
        }
        DataCache.fileMapData.k(currentMap)
        // The summary is the global selected count followed by the formatted size in parentheses.
        val summary = "${FileSelectionHelper.selectedCount} (${FileUtils.formatFileSize(FileSelectionHelper.selectedSize)})"
        FileSelectionHelper.selectionSummary?.k(summary)

        // Only the exact keys Images and Videos signal a media selection change.
        val largeCategories = setOf("Images", "Videos")
        if (categoryKey in largeCategories) {
            FileSelectionHelper.mediaSelectionChanged?.k(true)
        }
    }
}
