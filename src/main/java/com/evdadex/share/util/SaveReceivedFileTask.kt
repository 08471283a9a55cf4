/*
 * Records a finished receive session in the background: doInBackground fills a ReceivedFileData
 * with the session name, file list, total size and a timestamp, and stores it through
 * PauseTransferHelper under a key made from the session name and the current time. Before storing,
 * it sets NEW_ENTRY and Last_saved_key in the "ReceivedFilesList" preferences. It then gives
 * TransferManager the application context and schedules a DispatchRunnable on the main thread two
 * seconds later.
 */
package com.evdadex.share.util

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.dispatch.TransferManager
import app.gallery.model.CategoryData
import app.transfer.model.ReceivedFileData
import app.ui.DispatchRunnable
import java.util.Calendar

class SaveReceivedFileTask(sessionName: String?, fileList: ArrayList<CategoryData>, totalSize: Long, appContext: Context) : AsyncTask<Context, Any, Any>() {
    val sessionName: String?
    val fileList: ArrayList<CategoryData>
    val totalSize: Long
    val appContext: Context

    init {
        this.sessionName = sessionName
        this.fileList = fileList
        this.totalSize = totalSize
        this.appContext = appContext
    }

    /**
     * The preferences are opened with the execute argument, while TransferManager receives the
     * context passed to the constructor.
     */
    public override fun doInBackground(vararg params: Context): Any? {
        val context = params[0]

        val receivedFileData = ReceivedFileData()
        receivedFileData.setSessionName(sessionName)
        receivedFileData.setFileList(fileList)
        receivedFileData.setTotalSize(totalSize)

        val calNow: Calendar = Calendar.getInstance()
        receivedFileData.setDate(AppUtils.dateTimeFormat.format(calNow.time))


        // Opened lazily and kept in PauseTransferHelper, so later calls reuse the same
        // preferences.
        if (PauseTransferHelper.prefs == null) {
            PauseTransferHelper.prefs = context.getSharedPreferences("ReceivedFilesList", Context.MODE_PRIVATE)
        }

        val key = sessionName + System.currentTimeMillis()
        receivedFileData.key = key

        PauseTransferHelper.prefs?.apply {
            val edit = edit()
            edit.putBoolean("NEW_ENTRY", true)
            edit.apply()
        }

        // remember the key of the last saved entry
        PauseTransferHelper.prefs?.apply {
            val edit = edit()
            edit.putString("Last_saved_key", key)
            edit.apply()
        }

        PauseTransferHelper.saveTransferInfo(key, receivedFileData)
        Log.d("DataShare", "Hello fileTransfer Received" + key)


        // Set before instance is read, so the manager has a context when it is fetched.
        TransferManager.appContext=appContext
        val transferManager = TransferManager.instance
        // The runnable is posted to the main looper, so it runs on the UI thread about 2,000 ms
        // after the save, not on this background thread.
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(transferManager,1), 2000)

        return null
    }
}
