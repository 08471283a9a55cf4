/*
 * Loads the media rows of one MediaStore bucket into a folder record, then folds that folder into
 * its category. run queries images or videos by bucket id and builds one FileData2 per row, with
 * its selection and progress fields preset. After each row it updates the folder's counts and
 * sizes. The first file added also registers the category in FetchData.categories and refreshes
 * DataHelper. After the scan, a folder with files is added to the category under a lock on that
 * category.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import android.provider.MediaStore
import io.reactivex.rxjava3.functions.Action
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import java.io.File

class BucketImageLoader(
    private val context: Context,
    private val bucketId: String,
    private val folderData: FoldersData,
    private val categoryData: CategoryData,
    /** 1 images, 2 videos. */
    private val mediaType: Int = 1
) : Action {
    /**
     * Scans one image (or video) bucket newest first and adds each usable file to folderData; the folder
     * joins categoryData only if its list is non-empty.
     */
    override fun run() {
        // A null projection returns every column, and rows come newest first; a null cursor skips
        // the scan and goes straight to the final step.
        val cursor = context.contentResolver.query(
            if (mediaType == 2) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            "bucket_id=? ",
            arrayOf(bucketId),
            "date_modified DESC",
            null
        )

        cursor?.use {
            while (it.moveToNext()) {
                // The Images.Media column constants are the shared MediaStore column names, so
                // they read video rows as well.
                val fileSize =
                    it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                // A failed DATA read is logged and leaves filePath null, but the row is still
                // kept.
                val filePath =
                    runCatching { it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) }
                        .onFailure { e -> e.printStackTrace() }
                        .getOrDefault(null)
                val filename =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))

                // Rows with a zero or negative size, or with no display name, are skipped.
                if (fileSize <= 0 || filename == null) continue

                val fileData = FileData2().apply {
                    mediaType = this@BucketImageLoader.mediaType
                    fileName2 = filename
                    this.filePath = filePath
                    fileMimeType = it.getString(
                        it.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                    )
                    totalSize = fileSize

                    val columnIndex =
                        it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                    val seconds = it.getLong(columnIndex)
                    // Without a stored date, fall back to the file's own timestamp
                    val millis = if (seconds == 0L) {
                        this.filePath?.let { path -> File(path).lastModified() } ?: 0L
                    } else seconds * 1000

                    // Stored seconds become milliseconds, so 1,000 seconds gives 1,000,000 ms,
                    // which is formatted as a day in the default locale.
                    creationDate = java.text.SimpleDateFormat(
                        "yyyy-MM-dd", java.util.Locale.getDefault()
                    ).format(java.util.Calendar.getInstance().apply {
                        timeInMillis = millis
                    }.time)

                    isCanceled = false
                    isCompleted = false
                    currentProgress = 0
                    totalItems = 1
                    selectedItems = 1
                    isSelection = true
                    totalSizeTxt = com.evdadex.share.util.FileUtils.formatFileSize(totalSize)
                    categoryName = categoryData.categoryName
                }

                folderData.fileDataList?.add(fileData)

                // The category is registered only once, when the folder's list reaches its first
                // file.
                if (folderData.fileDataList.orEmpty().size == 1 &&
                    categoryData.categoryName != null
                ) {
                    FetchData.categories[categoryData.categoryName!!] = categoryData
                    DataHelper.updateDataList(FetchData.categories)
                }

                // Item counts are reset to the list size on each row, while sizes accumulate:
                // files of 300 and 700 bytes give totalItems 2 and totalSize 1000.
                folderData.apply {
                    isCanceled = false
                    isCompleted = false
                    currentProgress = 0
                    isSelection = true
                    totalItems = fileDataList?.size?.toLong() ?: 0L
                    selectedItems = fileDataList?.size?.toLong() ?: 0L
                    selectedSize += fileData.totalSize
                    totalSize += fileData.totalSize
                    totalSizeTxt = com.evdadex.share.util.FileUtils.formatFileSize(totalSize)
                }
            }
        }



        if (folderData.fileDataList?.size != 0) {
            // The lock serializes these updates with any other thread that synchronizes on the
            // same category; the category's counts grow by this folder's file count and bytes.
            synchronized(categoryData) {
                categoryData.folderList?.add(folderData)
                categoryData.isCanceled = false
                categoryData.isCompleted = false
                categoryData.currentProgress = 0
                categoryData.totalItems += (folderData.fileDataList?.size ?: 0).toLong()
                categoryData.selectedItems += (folderData.fileDataList?.size ?: 0).toLong()
                categoryData.totalSize += folderData.totalSize
                categoryData.totalSizeTxt =
                    com.evdadex.share.util.FileUtils.formatFileSize(categoryData.totalSize)
                categoryData.isSelection = true
            }
        }

    }
}
