/*
 * Holds one shared transfer state for sending and receiving: the ordered file list, the category →
 * folder → file tree in folders, and LiveData the screens observe for overall, category, folder
 * and file progress. Receiving bundles enter through onProgressUpdate and onFileReceived, and
 * sending ones through updateSendProgress and sendNextFile. Each finds the list entry by POSITION,
 * then the tree entry through that entry's album, width and height, used as category key, folder
 * index and file index. The first entry's lastModified serves as the whole transfer's size.
 * setFolders must run before any progress call, and completed-file keys gather in completedFiles
 * until runSummaryTask saves and clears them.
 */
package app.dispatch

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import app.sender.SenderService
import app.share.net.DeviceConnection
import app.ui.DispatchRunnable
import transfer.PauseState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evdadex.share.models.FileData
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.MediaData
import com.evdadex.share.util.SavePauseDataTask
import com.evdadex.share.util.SaveReceivedFileTask
import com.evdadex.share.util.SaveTransferTask
import logging.ErrorLogger
import java.io.File

class TransferManager {
    /**
     * POSITION values in every bundle index this list, and entry 0's lastModified is read as the
     * total size of the whole transfer.
     */
    var fileDataList : ArrayList<FileData>? = null
    var senderService: SenderService? = null
    var foldersLiveData: MutableLiveData<HashMap<String, CategoryData>>? = null
    /**
     * Keyed by category name, matched against FileData.album; it stays uninitialised until
     * setFolders runs, so any earlier progress call throws.
     */
    lateinit var folders: LinkedHashMap<String, CategoryData>
    var mediaData: MediaData? = null
    var categoryName: String? = null

    val progressPercent = MutableLiveData<Int>()
    val progressText = MutableLiveData<String>()
    val remainingSize = MutableLiveData<Long>()

    var categoryLiveData = MutableLiveData<CategoryData>()
    var folderLiveData = MutableLiveData<FoldersData>()
    var fileLiveData = MutableLiveData<FileData2>()
    var fileDataLiveData = MutableLiveData<FileData>()

    /**
     * Overall progress while sending, set by updateSendProgress; cancelTransfer saves it for a
     * paused send.
     */
    var totalTransferred = 0L
    val fileListLiveData = MutableLiveData<ArrayList<FileData>>()

    var startTime = 0L
    var sendingComplete = false

    /**
     * Overall progress while receiving, set by onProgressUpdate; cancelTransfer saves it for a
     * paused receive.
     */
    var totalProgress = 0L
    val transferFinished = MutableLiveData<Boolean>()
    /**
     * Entries are "path:totalSize". Both completion paths re-create the list after runSummaryTask
     * sets it to null.
     */
    var completedFiles: ArrayList<String>? = ArrayList()
    var isCancelled: Boolean? = false

    // The names the send screen reads for the values above.
    val mutableTransferProgress get() = progressPercent
    val transferredSize get() = progressText
    val sharingComplete get() = transferFinished
    /**
     * Null until sendNextFile has stored a sender.
     */
    val connection: DeviceConnection? get() = senderService?.transferSession

    companion object Instance {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        val instance = TransferManager()

        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        fun getInstance(context: Context): TransferManager {
            appContext = context
            return instance
        }

        fun setContext(context: Context) {
            appContext = context
        }

        fun getInstance(): TransferManager = instance
    }



    /**
     * Handles one finished incoming file: it marks the entry done, files it in the tree, and after
     * the last index saves the summary and the received categories.
     */
    fun onFileReceived(activity: Context, dName:String, userName:String, b: Bundle, ios:Boolean){
        val folderPosition = b.getInt("POSITION", -1)
        val categoryDataStr = b.getString("CATEGORY_DATA_STRING")
        val categoryDataArray = categoryDataStr?.split(",")
        if (folderPosition <= -1) return
        val list = this.fileDataList ?: return
        val listSize = list.size
        var shouldSaveTask = false
        if (folderPosition < listSize) {
            val filePath = b.getString("FILE_PATH")
            val fileData = list[folderPosition]
            fileData.shared = true
            // type carries percent progress elsewhere, so 100 marks the entry as fully received.
            fileData.type = 100
            fileDataLiveData.postValue(fileData)
            if (ios){
                if (filePath != null) {
                    fileData.mimeType = filePath
                }
            }
            // Expected as "album,folderIndex,fileIndex". For example, "Photos,2,5" points at
            // folders["Photos"].folderList[2].fileDataList[5]; the entry is only changed when both
            // numbers parse.
            if (categoryDataArray != null && categoryDataArray.size >= 3){
                val width = categoryDataArray[1].trim().toIntOrNull()
                val height = categoryDataArray[2].trim().toIntOrNull()
                if (width != null && height != null) {
                    fileData.album = categoryDataArray[0].trim()
                    fileData.width =  width
                    fileData.height = height
                }
            }
            updateFileProgress(fileData, 100, ios)
            // A missing FILE_PATH gives a key starting with "null:".
            val fileKey = "$filePath:${fileData.totalSize}"
            if (completedFiles == null) {
                completedFiles = ArrayList()
            }
            completedFiles?.add(fileKey)
            // Only the entry at the last index triggers the summary and save; earlier entries do
            // not have to be marked done for this.
            shouldSaveTask =
                listSize > 0 && folderPosition == listSize - 1
        }
        if (shouldSaveTask){
            // Posted to the main thread with a 2-second delay, so it runs after the summary and
            // save below have started.
            Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(this, 1), 2000)
            runSummaryTask(activity, dName, userName, false)
            // Collected in the LinkedHashMap's order, which is the order setFolders copied them
            // in.
            val folderKeys = folders.keys.toTypedArray()
            val sortedCategoriesMap = ArrayList<CategoryData>()
            for (k in folderKeys.indices) {
                sortedCategoriesMap.add(folders[folderKeys[k]]!!)
            }
            SaveReceivedFileTask(
                dName,
                sortedCategoriesMap,
                list[0].lastModified,
                appContext
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appContext)
        }
    }

    /**
     * For Android peers, POSITION is the file that was just sent: it is marked done and then
     * advanced to the next file not yet shared. For iOS peers, POSITION is used as given. A
     * position of -1 or past the end finishes sending, and the summary runs only when the list is
     * not empty.
     */
    fun sendNextFile(b: Bundle, sender: SenderService, activity: Context, sName: String, uName: String, ios: Boolean){
        // Stored first so that connection reflects this sender even when the list is missing.
        this.senderService = sender
        val list = this.fileDataList ?: return
        var currentPos = b.getInt("POSITION", -1)
        if (!ios) {
            if (currentPos > -1 && currentPos < list.size) {
                val completedFile = list[currentPos]
                completedFile.shared = true
                fileDataLiveData.postValue(completedFile)
                updateFileSendProgress(completedFile, 100)
                val totalFiles = list.size
                // mimeType holds the file's path here, the same value that is opened as a File
                // below.
                val key = "${completedFile.mimeType}:${completedFile.totalSize}"
                if (completedFiles == null) {
                    completedFiles = ArrayList()
                }
                completedFiles?.add(key)
            }
            // For example, POSITION 2 in a five-entry list whose entry 3 is already shared marks
            // 2, skips 3 and sends 4.
            currentPos += 1
            // A resumed list marks the files the receiver already has as shared; they are not sent again.
            while (currentPos < list.size && list[currentPos].shared) currentPos++
        }
        if (currentPos <= -1 || currentPos >= list.size) {
            sendingComplete = true
            // A local count that shadows the field, so completedFiles itself is left for
            // runSummaryTask.
            val completedFiles = list.size
            if (completedFiles > 0) {
                runSummaryTask(activity, sName, uName, true)
                Handler(Looper.getMainLooper()).postDelayed(SwitchRunnable(this, 0), 2000)
            }
        } else if (sender.hasSession()) {
            // Only reached while the sender has a session; otherwise nothing is forwarded and the
            // queue does not move until another call arrives.
            try {
                val fileData = list[currentPos]
                val nextFile = File(fileData.mimeType)
                val data = Bundle()
                if (ios) {
                    data.putString("TYPE", "FILE_TRANSFER_PROGRESS")
                    data.putInt("POSITION", currentPos)
                    data.putString("FOLDER_NAME", fileData.extension)
                    data.putString("FILE_NAME", fileData.title)
                    data.putString("FILE_SIZE", fileData.totalSize.toString())
                    data.putSerializable("FILE_PATH", nextFile)
                    data.putString("PLATFORM", "Android")
                    // Uses the same "album,width,height" form that onFileReceived and
                    // onProgressUpdate parse, so the iOS side can send back the tree position.
                    data.putSerializable("CATEGORY_DATA_STRING", fileData.album + "," + fileData.width + "," + fileData.height)
                } else {
                    data.putString("TYPE", "FILE_TRANSFER")
                    data.putInt("POSITION", currentPos)
                    data.putSerializable("FILE_PATH", nextFile)
                }
                sender.forwardSessionData(data)
            } catch (ex: Exception) {
                // The failed file is not retried here; the error is only recorded.
                FirebaseCrashlytics.getInstance().recordException(ex)
                ErrorLogger.log(ex)
            }
        }
    }

    /**
     * Applies one incoming progress bundle. It posts the overall percentage, text and remaining
     * size, then updates the current entry and its tree position. FILE_PROGRESS_TOTAL_TXT must be
     * present whenever the list is non-empty.
     */
    fun onProgressUpdate(b: Bundle, ios: Boolean) {
        val list = this.fileDataList ?: return
        val folderPosition = b.getInt("POSITION")
        val progressSize = b.getLong("FILE_PROGRESS")
        var progressTotalSize = b.getLong("FILE_PROGRESS_TOTAL")
        val mainProgressTxt = b.getString("FILE_PROGRESS_TOTAL_TXT")
        val fileProgressTxt = b.getString("FILE_PROGRESS_TXT")
        val fileTimeTxt = b.getString("FILE_TIME_TXT")
        val categoryDataStr = b.getString("CATEGORY_DATA_STRING")
        val categoryDataArray = categoryDataStr?.split(",")
        val totalTransferredSize = b.getLong("FILE_CURRENT_TRANSFER")
        val folderKey = b.getString("FILE_PATH")
        // Kept even when the list is empty, so a later cancel saves the latest received total.
        totalProgress = progressTotalSize

        if (list.size > 0) {
            val firstFile = list[0]
            val totalSize = firstFile.lastModified
            // Integer division: FILE_PROGRESS_TOTAL 50000 over a total of 1000 posts 50.
            // updateFileProgress divides FILE_PROGRESS by 100 to get bytes, so these values are
            // read as bytes scaled by 100.
            val progressPercentage = if (totalSize == 0L) 100 else (progressTotalSize / totalSize).toInt()
            progressPercent.postValue(progressPercentage)
            // For example, "Received\n12 MB" with a 40 MB total posts "12 MB/40 MB".
            progressText.postValue(
                mainProgressTxt!!.replace("Received", "").replace("\n", "") +
                        "/" +
                        FileUtils.formatFileSize(totalSize)
            )
            // FILE_CURRENT_TRANSFER is subtracted unscaled, unlike the percentage above.
            val remainingSize = totalSize - totalTransferredSize
            this.remainingSize.postValue(remainingSize)

            if (folderPosition >= 0 && folderPosition < list.size) {
                val targetFile = list[folderPosition]
                if (categoryDataArray != null && categoryDataArray.size >= 3){
                    val width = categoryDataArray[1].trim().toIntOrNull()
                    val height = categoryDataArray[2].trim().toIntOrNull()
                    if (width != null && height != null) {
                        targetFile.album = categoryDataArray[0].trim()
                        targetFile.width =  width
                        targetFile.height = height
                    }

                }
                // A zero-size file counts as 100 percent at once.
                val fileProgress =
                    if (targetFile.totalSize == 0L) 100 else (progressSize / targetFile.totalSize).toInt()
                // path caches the formatted size text for the entry and is filled on the first
                // update only.
                if (targetFile.path == null) {
                    targetFile.path = FileUtils.formatFileSize(targetFile.totalSize)
                }
                targetFile.shared = false
                // owner holds the per-file text shown to the user, such as "3 MB / 10 MB".
                targetFile.owner =
                    fileProgressTxt + " / " + targetFile.path
                targetFile.duration = progressSize
                targetFile.type = fileProgress
                fileDataLiveData.postValue(targetFile)
                if (folderKey != null) {
                    // Set before updateFileProgress so the tree entry receives the received file's
                    // path.
                    targetFile.mimeType = folderKey
                }
                updateFileProgress(targetFile, fileProgress,ios)
            }
        }
    }

    /**
     * Sending counterpart of onProgressUpdate. fileDataList must be set and
     * FILE_PROGRESS_TOTAL_TXT present, otherwise the !! throws.
     */
    fun updateSendProgress(b: Bundle) {
        val list = this.fileDataList!!
        val folderPosition = b.getInt("POSITION")
        val progressSize = b.getLong("FILE_PROGRESS")
        var progressTotalSize = b.getLong("FILE_PROGRESS_TOTAL")
        val mainProgressTxt = b.getString("FILE_PROGRESS_TOTAL_TXT")
        val fileProgressTxt = b.getString("FILE_PROGRESS_TXT")
        val totalTransferredSize = b.getLong("FILE_CURRENT_TRANSFER")

        // Saved even before the emptiness check, so cancelTransfer always has the latest sent
        // total.
        totalTransferred = progressTotalSize
        if (list.size > 0) {
            val firstFile = list[0]
            val totalSize = firstFile.lastModified

            val progressPercentage = if (totalSize == 0L) 100 else (progressTotalSize / totalSize).toInt()
            progressPercent.postValue(progressPercentage)
            progressText.postValue(mainProgressTxt!!.replace("Sent", "")
                .replace("\n", "") + "/" + FileUtils.formatFileSize(firstFile.lastModified))
            val remainingSize = firstFile.lastModified - totalTransferredSize
            this.remainingSize.postValue(remainingSize)
            // A negative position still updates the overall figures but touches no file entry.
            if (folderPosition < 0) {
                return
            }
            // Recorded once, at the first per-file update of the send.
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            // Unlike onProgressUpdate there is no upper bound check, so POSITION must be below the
            // list size or this throws.
            val targetFile = list[folderPosition]
            val fileProgress = if (targetFile.totalSize == 0L) 100 else (progressSize / targetFile.totalSize).toInt()
            if (targetFile.path == null) {
                targetFile.path = FileUtils.formatFileSize(targetFile.totalSize)
            }
            targetFile.shared = false
            targetFile.duration = progressSize
            targetFile.type = fileProgress
            fileDataLiveData.postValue(targetFile)
            updateFileSendProgress(targetFile, fileProgress)
        }
    }

    /**
     * Saves pause data for the current transfer with the latest tree LiveData values, using the
     * sent total when sending and the received total when receiving. An empty list saves nothing,
     * and folders must already be set.
     */
    fun cancelTransfer(activity: Context, sending: Boolean, user:String,  time:Long, categoryName:String, ){
        val list = this.fileDataList!!
        if (list.size > 0) {
            val categoryData = categoryLiveData.value
            val foldersData = folderLiveData.value
            val filesData = fileLiveData.value
            if (sending) {
                SavePauseDataTask(
                    folders,
                    categoryData,
                    foldersData,
                    filesData,
                    categoryName,
                    sending,
                    user,
                    totalTransferred,
                    list
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity)
            } else {
                SavePauseDataTask(
                    folders,
                    categoryData,
                    foldersData,
                    filesData,
                    categoryName,
                    sending,
                    user,
                    totalProgress,
                    list
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity)
            }
        }
    }
    /**
     * Writes a transfer summary from completedFiles, entry 0's lastModified as the total size and
     * the file count. The list must be non-empty because entry 0 is read; both callers call it
     * only when it is.
     */
    fun runSummaryTask(mainActivity: Context, dname: String, sname:String, sendSummary: Boolean){
        val list  = this.fileDataList!!
        if (sendSummary){
            SaveTransferTask(
                sendSummary,
                dname,
                sname,
                completedFiles,
                list[0].lastModified,
                list.size,
                folders
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity)
        }else{
            SaveTransferTask(
                sendSummary,
                dname,
                sname,
                completedFiles,
                list[0].lastModified,
                list.size,
                folders
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity)
        }
        // Cleared so the next transfer starts with no completed keys; the completion paths create
        // a new list on their next add.
        completedFiles = null
    }

    /**
     * Copies the map into a LinkedHashMap that keeps the source map's iteration order, and
     * initialises folders for all the tree lookups. LiveData.setValue requires the main thread, so
     * this must be called there.
     */
    fun setFolders(data: HashMap<String, CategoryData>) {
        this.folders = LinkedHashMap(data)
        if (this.foldersLiveData == null) {
            this.foldersLiveData = MutableLiveData()
        }
        this.foldersLiveData!!.setValue(folders)
    }

    fun updateFileProgress(
        fileData: FileData,
        progressPercentage:Int,
        iosReceive: Boolean
    ){
            // Returns silently when the album, folder index or file index does not match the tree,
            // or when the file is already completed.
            val currentCategory = this.folders[fileData.album]?: return
            if (fileData.width < 0 || fileData.width >= (currentCategory.folderList?.size ?: 0)) {
                return
            }
            val currentFolder = currentCategory.folderList!![fileData.width]
            if (fileData.height < 0 || fileData.height >= (currentFolder.fileDataList?.size ?: 0)) {
                return
            }
            val currentFile = currentFolder.fileDataList!![fileData.height]
            if (currentFile.isCompleted) {
                return
            }
            currentFile.currentProgress = progressPercentage
            // duration holds the raw FILE_PROGRESS value, scaled by 100, so dividing gives bytes.
            currentFile.currentTransferredSize = (fileData.duration / 100)
            currentFile.currentTransferredSizeTxt = FileUtils.formatFileSize(currentFile.currentTransferredSize)
            if (!fileData.mimeType.isNullOrEmpty()){
                currentFile.filePath = fileData.mimeType
            }
            currentFile.iosReceivePlatform = iosReceive
            fileLiveData.postValue(currentFile)
            // Progress shown includes the current file, but the stored totals only grow once it completes
            val folderTransferred = currentFolder.currentTransferredSize + currentFile.currentTransferredSize
            // For example, 300 stored in the folder plus 200 for the current file out of a 1000
            // folder total gives 50 percent. A folder or category totalSize of zero makes this
            // division throw.
            currentFolder.currentProgress = ((folderTransferred * 100) / currentFolder.totalSize).toInt()
            currentFolder.currentTransferredSizeTxt = FileUtils.formatFileSize(folderTransferred)
            this.folderLiveData.postValue(currentFolder)
            val categoryTransferred = currentCategory.currentTransferredSize + currentFile.currentTransferredSize
            currentCategory.currentProgress = ((categoryTransferred * 100) / currentCategory.totalSize).toInt()
            currentCategory.currentTransferredSizeTxt = FileUtils.formatFileSize(categoryTransferred)
            this.categoryLiveData.postValue(currentCategory)
        // The size is added to the stored folder and category totals only once, when transferred
        // bytes equal the file size exactly; isCompleted keeps later updates from adding it again.
        if (currentFile.currentTransferredSize == currentFile.totalSize && !currentFile.isCompleted) {
            currentFile.isCompleted = true
            currentFolder.currentTransferredSize += currentFile.currentTransferredSize
            currentCategory.currentTransferredSize += currentFile.currentTransferredSize
            // These four categories count as a single item, so the count is set to 1 and the
            // folder count is left unchanged.
            if (currentCategory.categoryName == "Contacts" || currentCategory.categoryName == "Calendar" || currentCategory.categoryName == "SMS" || currentCategory.categoryName == "Call Logs") {
                currentCategory.currentTransferredItems = 1L
                this.categoryLiveData.postValue(currentCategory)
            } else {
                currentFolder.currentTransferredItems += 1L
                this.folderLiveData.postValue(currentFolder)
                currentCategory.currentTransferredItems += 1L
                this.categoryLiveData.postValue(currentCategory)
            }
        }
    }

    /**
     * Sending counterpart of updateFileProgress; it does not record filePath or the platform flag,
     * and every step is logged through PauseState.
     */
    fun updateFileSendProgress(
        fileData: FileData,
        progressPercentage:Int
    ){
        PauseState.log("Hello Send fileData  $progressPercentage ${fileData.duration} ${fileData.totalSize} ${fileData.owner} ${fileData.album} ${fileData.width} ${fileData.height}")
            val currentCategory = this.folders[fileData.album]?: return
            val categoryFolderList = currentCategory.folderList ?: return
            // The elvis returns only on a null element; a width or height outside the list size
            // throws instead of returning.
            val currentFolder = categoryFolderList[fileData.width] ?: return
            val folderFileList = currentFolder.fileDataList ?: return
            val currentFile = folderFileList[fileData.height]?: return
            if (currentFile.isCompleted) {
                return
            }

            currentFile.currentProgress = progressPercentage
            // The same scaled FILE_PROGRESS as on the receiving side, divided by 100 to give
            // bytes.
            currentFile.currentTransferredSize = (fileData.duration / 100)
            currentFile.currentTransferredSizeTxt = FileUtils.formatFileSize(currentFile.currentTransferredSize)
            this.fileLiveData.postValue(currentFile)

        PauseState.log("Hello Send FilePath  ${currentFile.currentProgress} ${currentFile.currentTransferredSize} ${currentFile.totalSize} ${currentFile.currentTransferredSizeTxt}")
        PauseState.log("Hello Send FilePath  ${currentCategory.categoryName} ${currentFolder.folderName} ${currentFile.fileName2} ${fileData.height}")
            // Progress shown includes the current file, but the stored totals only grow once it completes
            val folderTransferred = currentFolder.currentTransferredSize + currentFile.currentTransferredSize
            currentFolder.currentProgress = ((folderTransferred * 100) / currentFolder.totalSize).toInt()
            currentFolder.currentTransferredSizeTxt = FileUtils.formatFileSize(folderTransferred)
            this.folderLiveData.postValue(currentFolder)
        PauseState.log("Hello Send foldersData  ${fileData.album} ${fileData.width} ${fileData.height} ${currentFolder.currentProgress} ${currentFolder.currentTransferredSize} $folderTransferred ${currentFolder.totalSize} ${currentFolder.currentTransferredSizeTxt} ${FileUtils.formatFileSize(currentFolder.totalSize)}")
            val categoryTransferred = currentCategory.currentTransferredSize + currentFile.currentTransferredSize
            currentCategory.currentProgress = ((categoryTransferred * 100) / currentCategory.totalSize).toInt()
            currentCategory.currentTransferredSizeTxt = FileUtils.formatFileSize(categoryTransferred)
            this.categoryLiveData.postValue(currentCategory)
        // Same one-time completion rule as updateFileProgress, including the single-item count for
        // the four named categories.
        if (currentFile.currentTransferredSize == currentFile.totalSize && !currentFile.isCompleted) {
            PauseState.log("Hello Send file transfer complete called ${currentFile.filePath} ${currentFile.currentTransferredSize} ${currentFile.totalSize}")
            currentFile.isCompleted = true
            currentFolder.currentTransferredSize += currentFile.currentTransferredSize
            currentCategory.currentTransferredSize += currentFile.currentTransferredSize
            if (currentCategory.categoryName == "Contacts" || currentCategory.categoryName == "Calendar" || currentCategory.categoryName == "SMS" || currentCategory.categoryName == "Call Logs") {
                currentCategory.currentTransferredItems = 1L
                this.categoryLiveData.postValue(currentCategory)
            } else {
                currentFolder.currentTransferredItems += 1L
                this.folderLiveData.postValue(currentFolder)
                currentCategory.currentTransferredItems += 1L
                this.categoryLiveData.postValue(currentCategory)
            }
        }
        PauseState.log("Hello Send categoryData  $categoryTransferred ${currentCategory.currentProgress} ${currentCategory.currentTransferredSize} ${currentCategory.totalSize} ${currentCategory.currentTransferredSizeTxt} ${FileUtils.formatFileSize(currentCategory.totalSize)}")
    }
}
