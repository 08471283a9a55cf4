package com.ralrovo.phoneswitch.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.provider.CallLog
import android.provider.ContactsContract
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import app.dispatch.TransferManager
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import com.evdadex.share.models.FileData
import com.evdadex.share.util.FileUtils
import com.google.gson.GsonBuilder
import com.ralrovo.phoneswitch.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import listeners.ShareOptionsListener
import logging.ErrorLogger
import java.io.File

/**
 * The clone-phone selection, shared by every screen: the category map that FetchData fills, the
 * selected size and its texts, and the mode of the lists (countData, 0 to 3). The selection tasks
 * of this package change it off the main thread, so the LiveData here are posted.
 */
object DataHelper {
    @JvmField val countData = MutableLiveData(0)

    /** Category name to category, the same map instance that FetchData fills. */
    @JvmField var fileMap: HashMap<String, CategoryData> = HashMap()
    @JvmField val fileMapData = MutableLiveData<HashMap<String, CategoryData>>()

    /** What is sent: entry 0 carries the selection JSON (SelectionSnapshotTask), then one entry per file. */
    @JvmField var fileDataList: ArrayList<FileData> = ArrayList()
    @JvmField var fetchedMap: HashMap<String, CategoryData>? = HashMap()

    @JvmField var selectedSize: Long = 0
    @JvmField var accumulatedSize: Long = 0

    /** Formatted size of everything found, estimated transfer time, formatted selected size. */
    @JvmField val infoData = MutableLiveData<String>()
    @JvmField val timeData = MutableLiveData<String>()
    @JvmField val summaryData = MutableLiveData<String>()
    @JvmField val lookupData = MutableLiveData<String>()
    @JvmField val contactsData = MutableLiveData<String>()

    private val totalSizeTexts = HashMap<String, MutableLiveData<String>>()
    private val sizeInfoTexts = HashMap<String, MutableLiveData<String>>()
    private val folderCountTexts = HashMap<String, MutableLiveData<String>>()
    private val folderSizeTexts = HashMap<String, MutableLiveData<String>>()

    @JvmStatic
    fun updateDataList(data: HashMap<String, CategoryData>) {
        fileMap = data
        fileMapData.postValue(data)
    }

    @JvmStatic
    fun updateSelectedSize(size: Long) {
        selectedSize = size
        updateSizeSummary()
    }

    @JvmStatic
    fun updateSizeSummary() {
        summaryData.postValue(FileUtils.formatFileSize(selectedSize))
    }

    @JvmStatic
    fun updateTimeText(text: String) {
        timeData.postValue(text)
    }

    /** Estimated time to send size bytes, at the rate FetchData.publishProgress uses (4 KB per ms). */
    @JvmStatic
    fun setDurationText(size: Long) {
        updateTimeText(durationText(size))
    }

    private fun durationText(size: Long): String {
        val totalSeconds = size / 1024 / 4 / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return when {
            hours != 0L -> "$hours hr $minutes Min $seconds Sec"
            minutes != 0L -> "$minutes Min $seconds Sec"
            else -> "$seconds Sec"
        }
    }

    private fun textFor(texts: HashMap<String, MutableLiveData<String>>, key: String, text: String): MutableLiveData<String> =
        synchronized(texts) { texts.getOrPut(key) { MutableLiveData() } }.also { it.postValue(text) }

    /** Selected folders of a category, as "selected/total". */
    @JvmStatic
    fun loadTotalSize(key: String): MutableLiveData<String> = textFor(totalSizeTexts, key, SizeSummaryTask(key, 1).call())

    /** Selected bytes of a category, as "selected/total". */
    @JvmStatic
    fun loadSizeInfo(key: String): MutableLiveData<String> = textFor(sizeInfoTexts, key, SizeSummaryTask(key, 0).call())

    /** Selected files of one folder, as "selected/total". */
    @JvmStatic
    fun loadAnimation(groupIndex: Int, key: String): MutableLiveData<String> {
        val folder = fileMap[key]?.folderList?.getOrNull(groupIndex)
        return textFor(folderCountTexts, "$key/$groupIndex", "${folder?.selectedItems ?: 0}/${folder?.fileDataList?.size ?: 0}")
    }

    /** Selected bytes of one folder, as "selected/total". */
    @JvmStatic
    fun loadItemCount(context: Context, groupIndex: Int, key: String): MutableLiveData<String> =
        textFor(folderSizeTexts, "$key/$groupIndex", CategorySizeTask(context, groupIndex, key).call())

    /** Selects or deselects one file of a folder, then publishes the new selected size. */
    @JvmStatic
    fun loadRecordsAsync(key: String, groupIndex: Int, fileIndex: Int, selected: Boolean, context: Context) {
        Single.fromCallable(ItemSelectTask(key, groupIndex, fileIndex, selected, context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ size -> onSelectedSize(size) }, { e: Throwable -> ErrorLogger.log(e) })
    }

    /** Removes one file from the clone selection (a preview deleted it), then publishes the new size. */
    @JvmStatic
    fun loadSubItems(context: Context, groupIndex: Int, childIndex: Int, key: String) {
        Single.fromCallable(RemoveFileCallable(context, groupIndex, childIndex, key))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ size -> onSelectedSize(size) }, { e: Throwable -> ErrorLogger.log(e) })
    }

    /** Removes one file from the received transfer saved under key (a preview deleted it). */
    @JvmStatic
    fun loadBatch(key: String, groupId: Int, groupIndex: Int, childIndex: Int, context: Context) {
        Completable.fromCallable(RemoveReceivedFileCallable(key, groupId, groupIndex, childIndex, context))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e: Throwable -> ErrorLogger.log(e) })
    }

    /** The entries of fileDataList that send files[index]. */
    @JvmStatic
    fun loadBackgroundRemoveFileList(files: List<FileData2>?, index: Int): Collection<FileData> {
        val path = files?.getOrNull(index)?.filePath ?: return emptyList()
        return fileDataList.filter { it.path == path }
    }

    @JvmStatic
    fun onSelectedSize(size: Long) {
        updateSelectedSize(size)
        setDurationText(size)
        fileMapData.value = fileMap
    }

    /**
     * Builds fileDataList, what is sent, from the selection (SelectionSnapshotTask), then tells
     * listener, behind a progress dialog when showProgress is set.
     */
    @JvmStatic
    fun loadDataWithProgress(activity: Activity, showProgress: Boolean, listener: ShareOptionsListener) {
        val dialog = if (showProgress) ProgressDialog.show(activity, null, null, true) else null
        fileDataList = ArrayList()
        fetchedMap = HashMap()
        Single.fromCallable(SelectionSnapshotTask())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                dialog?.let { dismissDialogIfAttached(it) }
                handOver(list)
                listener.onPermissionResult(true)
            }, { error ->
                dialog?.let { dismissDialogIfAttached(it) }
                ErrorLogger.log(error)
                // With nothing selected the snapshot has no entry 0 to carry the JSON, and throws.
                if (fileDataList.isEmpty()) Toast.makeText(activity, R.string.no_files_selected_desc, Toast.LENGTH_SHORT).show()
                else listener.onPermissionResult(false)
            })
    }

    /** The sender serves list; the categories of fetchedMap become the transfer's folders. */
    @JvmStatic
    fun handOver(list: ArrayList<FileData>) {
        TransferManager.instance.setFolders(fetchedMap ?: HashMap())
        TransferManager.instance.fileDataList = list
        TransferManager.instance.fileListLiveData.value = list
    }

    /**
     * Makes what is sent from categories of chosen files, one entry per file, the first also
     * carrying the categories as JSON, the byte total and the estimated time, and hands it over.
     */
    @JvmStatic
    fun send(categories: HashMap<String, CategoryData>) {
        fileDataList = ArrayList()
        fetchedMap = categories
        accumulatedSize = 0
        for (category in categories.values) buildFileList(category, category.folderList ?: ArrayList())
        fileDataList.firstOrNull()?.let {
            it.checksum = GsonBuilder().create().toJson(categories)
            it.lastModified = accumulatedSize
            it.artist = durationText(accumulatedSize)
        }
        handOver(fileDataList)
    }

    /**
     * Sends files shared from another app, by kind (Images, Videos, Audio, else Documents) and
     * folder. As in the selection, files of 0 bytes are left out.
     */
    @JvmStatic
    fun sendFiles(files: List<File>) {
        val categories = LinkedHashMap<String, CategoryData>()
        for (file in files.filter { it.length() > 0 }) {
            val kind = when (FileUtils.getMediaType(file)) { 1 -> "Images"; 2 -> "Videos"; 3 -> "Audio"; else -> "Documents" }
            val category = categories.getOrPut(kind) { CategoryData(kind) }
            val folder = category.folderList!!.firstOrNull { it.folderPath == file.parent }
                ?: FoldersData(file.parentFile?.name, file.parent).also { category.folderList!!.add(it) }
            folder.fileDataList!!.add(FileData2().apply {
                fileName2 = file.name
                filePath = file.path
                fileMimeType = FileUtils.getFileMimeType(file)
                totalSize = file.length()
                totalItems = 1
            })
            for (group in listOf(folder, category)) {
                group.totalSize += file.length()
                group.totalItems++
            }
        }
        send(categories)
    }

    @JvmStatic
    fun dismissDialogIfAttached(dialog: ProgressDialog) {
        val owner = dialog.ownerActivity
        if (dialog.isShowing && (owner == null || !owner.isFinishing)) dialog.dismiss()
    }

    /** Copies a category's totals and state into target; with folders set, its folder list too. */
    @JvmStatic
    fun copyFileState(target: CategoryData, source: CategoryData, folders: Boolean) {
        target.categoryName = source.categoryName
        target.import = source.import
        target.isLoading = source.isLoading
        copyBase(target, source)
        if (folders) target.folderList = source.folderList
    }

    @JvmStatic
    fun copyGroupFields(target: FoldersData, source: FoldersData) {
        target.folderName = source.folderName
        target.folderPath = source.folderPath
        target.categoryListPosition = source.categoryListPosition
        copyBase(target, source)
    }

    @JvmStatic
    fun copyItemFields(target: FileData2, source: FileData2) {
        target.fileName2 = source.fileName2
        target.filePath = source.filePath
        target.fileMimeType = source.fileMimeType
        target.folderListPosition = source.folderListPosition
        target.categoryName = source.categoryName
        target.packageName = source.packageName
        target.isSystemApps = source.isSystemApps
        copyBase(target, source)
    }

    private fun copyBase(target: app.gallery.model.BaseDataModel, source: app.gallery.model.BaseDataModel) {
        target.totalSize = source.totalSize
        target.totalSizeTxt = source.totalSizeTxt
        target.totalItems = source.totalItems
        target.selectedSize = source.selectedSize
        target.selectedItems = source.selectedItems
        target.mediaType = source.mediaType
        target.isSelection = source.isSelection
        target.sharingStatus = source.sharingStatus
        target.creationDate = source.creationDate
    }

    /**
     * Adds one sendable entry per file of the kept folders to fileDataList and their bytes to
     * accumulatedSize. album is the category, width and height the folder and file index in it;
     * mimeType carries the path, as the sender opens it.
     */
    @JvmStatic
    fun buildFileList(category: CategoryData, folders: ArrayList<FoldersData>) {
        for ((folderIndex, folder) in folders.withIndex()) {
            for ((fileIndex, file) in (folder.fileDataList ?: continue).withIndex()) {
                fileDataList.add(FileData().apply {
                    path = file.filePath
                    title = file.fileName2
                    mimeType = file.filePath
                    album = category.categoryName
                    width = folderIndex
                    height = fileIndex
                    totalSize = file.totalSize
                })
                accumulatedSize += file.totalSize
            }
        }
    }

    /** Imports one received call into the call log. */
    @JvmStatic
    fun addCallLogEntry(resolver: ContentResolver, number: String?, name: String?, date: Long, context: Context) {
        val values = ContentValues().apply {
            put(CallLog.Calls.NUMBER, number)
            put(CallLog.Calls.CACHED_NAME, name)
            put(CallLog.Calls.DATE, date)
            put(CallLog.Calls.NEW, 0)
        }
        resolver.insert(CallLog.Calls.CONTENT_URI, values)
    }

    /** Imports one received contact: a raw contact with its name and phone number. */
    @JvmStatic
    fun addContact(resolver: ContentResolver, name: String?, phone: String?) {
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build()
        )
        resolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }
}
