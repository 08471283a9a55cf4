/*
 * Saves a paused transfer in the background so that it can be listed and resumed later. The caller
 * passes the transfer's state into the constructor and a Context as the first execute argument;
 * doInBackground assembles a FileItem2 record, stamps it with a date and a key, and stores a copy
 * through PauseDataStore. When the file save reports failure, the record is written as JSON to
 * PauseDataStore's preferences instead. In every case it finally sets the NEW_ENTRY flag in those
 * preferences.
 */
package com.evdadex.share.util

import android.os.AsyncTask
import android.util.Log
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import app.transfer.model.FileItem2
import com.evdadex.share.models.FileData
import logging.ErrorLogger
import java.util.Calendar
import android.content.Context

/**
 * Every value is taken in the constructor, so the record reflects the transfer's state when the
 * task was created.
 */
class SavePauseDataTask(
    pauseEntries: HashMap<String, CategoryData>?,
    senderInfo: CategoryData?,
    receiverInfo: FoldersData?,
    deviceInfo: FileData2?,
    keyPrefix: String?,
    isSending: Boolean,
    remoteName: String?,
    duration: Long,
    files: java.util.ArrayList<FileData>?
) : AsyncTask<Context, Any, Any>() {


    val pauseEntries: HashMap<String, CategoryData>? = pauseEntries
    val senderInfo: CategoryData? = senderInfo
    val receiverInfo: FoldersData? = receiverInfo
    val deviceInfo: FileData2? = deviceInfo
    val keyPrefix: String? = keyPrefix
    val isSending: Boolean
    val remoteName: String? = remoteName
    val duration: Long
    val files: java.util.ArrayList<FileData>?

    init {
        this.isSending = isSending
        this.duration = duration
        this.files = files
    }

    public override fun doInBackground(vararg params: Context): Any? {
        val context = params[0]
        // Taken before anything else, so changes the caller makes to its map afterwards do not
        // reach the saved record.
        val pauseEntriesCopy = LinkedHashMap(pauseEntries)
        val fileItem = FileItem2()
        fileItem.category = senderInfo
        fileItem.foldersData = receiverInfo
        fileItem.fileData = deviceInfo
        fileItem.prefix = keyPrefix
        // Type 0 marks a sent transfer and 1 a received one; the local user name fills whichever
        // side the remote name does not.
        if (isSending) {
            fileItem.type = 0
            fileItem.receiver = remoteName
            fileItem.sender = PreferencesHolder.getInstance(context).getUserName()
            // The stored duration is the given value divided by 100 with integer division, so
            // 12,345 becomes 123.
            fileItem.setDuration(duration / 100)
        } else {
            fileItem.type = 1
            fileItem.sender = remoteName
            fileItem.receiver = PreferencesHolder.getInstance(context).getUserName()
            fileItem.setDuration(duration / 100)
        }
        // Requires a non-empty file list; the record takes its last-modified time from the first
        // file.
        fileItem.lastModified = files!!.get(0).lastModified
        fileItem.pauseEntries = pauseEntriesCopy
        fileItem.files = files
        val calNow: Calendar = Calendar.getInstance()
        fileItem.date = AppUtils.dateTimeFormat.format(calNow.time)

        // Initialize file storage
        PauseDataStore.init(context)

        // Build the key from the remote name and the current time
        val key = remoteName + System.currentTimeMillis().toString()
        // A remote name "Tab" with a clock of 1234 ms gives the key "Tab1234", so repeated saves
        // from one device get separate entries.
        fileItem.key = key

        // Copy fileItem, with copies of its collections, into a new item

        val pauseEntriesCopy2 = fileItem.pauseEntries?.let { HashMap(it) }
        val filesCopy = fileItem.files?.let { ArrayList(it) }
        val categoryCopy: CategoryData? = fileItem.category?.let {
            it.copyWithFolders(it.folderList?.let { ArrayList(it) })
        }
        val folderDataCopy: FoldersData? = fileItem.foldersData?.let {
            it.copyStateTo(FoldersData(it.folderName, it.folderPath, it.fileDataList?.let { ArrayList(it) }, it.categoryListPosition))
        }

        val fileItemCopy = FileItem2(
            fileItem.key,
            fileItem.sender,
            fileItem.receiver,
            fileItem.prefix,
            categoryCopy,
            folderDataCopy,
            fileItem.fileData,
            fileItem.date,
            fileItem.lastModified,
            fileItem.duration,
            fileItem.type,
            pauseEntriesCopy2,
            filesCopy
        )

        // Save the pause data to file storage
        try {
            val success = PauseDataStore.savePauseDataToFile(key, fileItemCopy)

            // If file storage failed, fall back to SharedPreferences
            if (!success) {
                Log.w("PauseListPreference", "Failed to save to file, falling back to SharedPreferences")
                val json = PauseDataStore.gson.toJson(fileItemCopy)

                val prefs = PauseDataStore.prefs
                if (prefs != null) {
                    val editor = prefs.edit()
                    editor.putString(key, json)
                    editor.apply()
                }
            }
        } catch (e: OutOfMemoryError) {
            ErrorLogger.log(e, "OutOfMemoryError when saving pause data")
        } catch (e: Exception) {
            ErrorLogger.log(e, "Error saving pause data")
        }

        val prefs = PauseDataStore.prefs
        if (prefs != null) {
            val edit = prefs.edit()
            // This flag is set even when neither save succeeded.
            edit.putBoolean("NEW_ENTRY", true)
            edit.apply()
        }

        return null
    }
}
