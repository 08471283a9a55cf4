/*
 * Removes one file from a saved received-transfer record. The record stored under key in
 * PauseTransferHelper.prefs is parsed with Gson. In each category whose mediaType equals groupId,
 * the file at childIndex in folder groupIndex is dropped. The edited record is then written back
 * under the same key. The counter updates follow the same steps as for the in-memory file map, and
 * the transfer under key is cancelled before the save.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import app.transfer.model.ReceivedFileData
import com.google.gson.Gson
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.PauseTransferHelper
import java.util.concurrent.Callable

class RemoveReceivedFileCallable(
    val key: String,
    val groupId: Int,
    private val groupIndex: Int,
    private val childIndex: Int,
    val context: Context
) : Callable<Unit> {

    override fun call(): Unit {

        // Load the saved transfer info for this key, or start with an empty one
        val receivedFileDataSaved = PauseTransferHelper.prefs?.getString(key, "")
        // A missing or blank saved string gives a new ReceivedFileData instead of a parse.
        val receivedFileData = if (receivedFileDataSaved != null && receivedFileDataSaved != "") Gson().fromJson(
            receivedFileDataSaved,
            ReceivedFileData::class.java
        ) else ReceivedFileData()

        receivedFileData.categoryList.forEach {

            // These edits change only the parsed copy, and they are kept only through the
            // saveTransferInfo call at the end.
            if (it.mediaType==groupId) {

                val folderDataList = it.folderList?.get(groupIndex)?.fileDataList

                if (it.folderList?.get(groupIndex)?.isSelection!!) {
                    it.folderList?.get(groupIndex)?.selectedItems = it.folderList?.get(groupIndex)?.selectedItems!! - 1
                    it.folderList?.get(groupIndex)?.selectedSize = (it.folderList?.get(groupIndex)?.selectedSize!! - folderDataList!![childIndex].selectedSize!!)
                }

                if (it.isSelection) {
                    it.selectedItems = it.selectedItems - 1
                }

                // Example: a folder totalSize of 500 and a file totalSize of 200 leave 300, and
                // totalSizeTxt is reformatted from 300.
                it.folderList?.get(groupIndex)?.totalItems = it.folderList?.get(groupIndex)?.totalItems!! - 1
                it.folderList?.get(groupIndex)?.totalSize = it.folderList?.get(groupIndex)?.totalSize!! - folderDataList!![childIndex].totalSize!!
                it.folderList?.get(groupIndex)?.totalSizeTxt = FileUtils.formatFileSize(it.folderList?.get(groupIndex)?.totalSize!!)

                it.totalItems = it.totalItems - 1

                // A failure here is only printed, so the folder list is still shortened below.
                try {
                    DataHelper.fileDataList?.removeAll(
                        DataHelper.loadBackgroundRemoveFileList(
                            folderDataList,
                            childIndex
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This runs after the counters have read folderDataList[childIndex], so the index
                // still points at the intended file.
                folderDataList!!.removeAt(childIndex)

            }
        }


        PauseTransferHelper.cancelTransfer(context, key)
        PauseTransferHelper.saveTransferInfo(key, receivedFileData)
    }


}
