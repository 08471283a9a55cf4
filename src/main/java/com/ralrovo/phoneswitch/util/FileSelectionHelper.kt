package com.ralrovo.phoneswitch.util

import androidx.lifecycle.MutableLiveData
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.ErrorLogger

/**
 * The single-sharing selection (file-transfer tabs and the home screen's send bar): how many items
 * and bytes are selected, the "N (size)" label, the clear signal and the storage-ready flag. The
 * selection itself is kept in the category map of DataHelper.fileMapData, whose files carry
 * isSelected and whose folders count their selected files (fileSize) and bytes (transferredSize).
 */
object FileSelectionHelper {
    /** Set once storage access is held and FetchData is loading; the tabs show their lists only then. */
    @JvmField @Volatile var running = false

    @JvmField var itemCount = 0L
    @JvmField var totalBytes = 0L

    /** "itemCount (formatted totalBytes)". */
    @JvmField val summary = MutableLiveData(EMPTY_SUMMARY)

    /** Posted true when the whole selection was cleared. */
    @JvmField val started = MutableLiveData<Boolean>()
    @JvmField val done = MutableLiveData<Boolean>()

    /** Posted when a folder's selected flag flipped, and when an Images or Videos selection changed. */
    @JvmField val updateFragment = MutableLiveData<Boolean>()
    @JvmField val mediaSelectionChanged = MutableLiveData<Boolean>()

    const val EMPTY_SUMMARY = "0 (0 Bytes)"

    @JvmStatic
    fun setFileSelected(selected: Boolean, category: String?, fileData: FileData2) {
        run(FileSelectTask(selected, category ?: "", fileData))
    }

    @JvmStatic
    fun setFolderSelected(category: String?, folderName: String, selected: Boolean) {
        run(SelectionUpdater(selected, category ?: "", folderName))
    }

    @JvmStatic
    fun setSelectionForKey(category: String, selected: Boolean) {
        run(SelectionUpdater(selected, category))
    }

    private fun run(task: java.util.concurrent.Callable<*>) {
        Single.fromCallable(task).subscribeOn(Schedulers.io()).subscribe({}, { e: Throwable -> ErrorLogger.log(e) })
    }

    /** Deselects every file, zeroes the totals and the label, and posts the clear signal. */
    @JvmStatic
    fun clearSelection() {
        val map = DataHelper.fileMapData.value
        map?.values?.forEach { category ->
            category.fileSize = 0
            category.transferredSize = 0
            category.folderList?.forEach { folder ->
                folder.isSelected = false
                folder.fileSize = 0
                folder.transferredSize = 0
                folder.fileDataList?.forEach { it.isSelected = false }
            }
        }
        itemCount = 0
        totalBytes = 0
        summary.postValue(EMPTY_SUMMARY)
        if (map != null) DataHelper.fileMapData.postValue(map)
        started.postValue(true)
    }

    /** Sends the selection: each category cut down to copies of its selected files of more than 0 bytes. */
    @JvmStatic
    fun sendSelection() {
        val categories = LinkedHashMap<String, CategoryData>()
        DataHelper.fileMapData.value?.forEach { (name, category) ->
            val folders = ArrayList<FoldersData>()
            category.folderList?.forEach { folder ->
                val files = folder.fileDataList.orEmpty().filter { it.isSelected && it.totalSize > 0 }
                    .mapTo(ArrayList()) { file -> FileData2().also { DataHelper.copyItemFields(it, file) } }
                if (files.isNotEmpty()) folders.add(FoldersData(folder.folderName, folder.folderPath, files).apply {
                    totalSize = files.sumOf { it.totalSize }
                    totalItems = files.size.toLong()
                })
            }
            if (folders.isNotEmpty()) categories[name] = CategoryData(category.categoryName ?: name, folders).apply {
                totalSize = folders.sumOf { it.totalSize }
                totalItems = folders.sumOf { it.totalItems }
            }
        }
        DataHelper.send(categories)
    }
}
