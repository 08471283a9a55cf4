/*
 * Builds the device's inventory of media and files as ordered CategoryData rows, keeps running
 * byte totals, and pushes both to DataHelper. loadMedia is the entry point: it seeds placeholder
 * categories, starts the image and video bucket loaders, then runs the audio and document loaders.
 * Each loader groups MediaStore rows into FoldersData entries and finishes on an RxJava io thread.
 * Back on the main thread, it hands its category to registerCategory, which replaces the
 * placeholder and adjusts totalSize before publishProgress refreshes the displayed time, size and
 * list. Every method shares the object's mutable fields: scanning and the Loading flags block a
 * second start, and resetData clears the loaded state before another scan. Separate helpers
 * collect hidden files from directory walks and derive an import_pending preference from stored
 * transfer records.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import com.example.transferdatamodel.models.STATUS
import com.evdadex.share.models.FileData
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.MediaColumns
import com.evdadex.share.util.TransferPrefs

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.text.ParseException
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import app.transfer.model.TransferDevice

object FetchData {
    /**
     * Running byte total of the registered categories. loadMedia zeroes it, and registerCategory
     * adds each category's size less the size of a different instance it replaces. The audio and
     * document loaders declare locals of the same name, so their sums never touch this field.
     */
    @JvmField var totalSize: Long = 0
    /**
     * Holds a value only inside publishProgress, which derives it from totalSize and sets it back
     * to 0 before returning.
     */
    @JvmField var elapsedTime: Long = 0

    /**
     * Gate for loadMedia: set when a scan starts and cleared here only by resetData, so a second
     * loadMedia call does nothing until resetData runs.
     */
    @JvmField var scanning: Boolean = false
    /**
     * Each Loading flag is checked by its loader so that a second load is not started, and each
     * Loaded flag is set when a load finishes. resetData clears the Loaded flags and scanning but
     * leaves every Loading flag as it is.
     */
    @JvmField var imagesLoading: Boolean = false
    @JvmField var videosLoading: Boolean = false
    @JvmField var videosLoaded: Boolean = false
    @JvmField var audioLoading: Boolean = false
    @JvmField var audioLoaded: Boolean = false
    @JvmField var documentsLoading: Boolean = false
    @JvmField var documentsLoaded: Boolean = false
    @JvmField var filesLoading: Boolean = false
    @JvmField var filesLoaded: Boolean = false
    @JvmField var appsLoading: Boolean = false
    @JvmField var appsLoaded: Boolean = false
    @JvmField var contactsLoading: Boolean = false
    @JvmField var smsLoaded: Boolean = false
    @JvmField var smsLoading: Boolean = false
    @JvmField var contactsLoaded: Boolean = false
    @JvmField var callLogsLoading: Boolean = false
    @JvmField var calendarLoaded: Boolean = false
    @JvmField var calendarLoading: Boolean = false
    @JvmField var callLogsLoaded: Boolean = false
    @JvmField var hiddenLoading: Boolean = false
    @JvmField var hiddenLoaded: Boolean = false
    /** Load flags of the Others row. Nothing loads that row yet, so they stay false. */
    @JvmField var picturesLoading: Boolean = false
    @JvmField var picturesLoaded: Boolean = false

    /**
     * Built once, when the object is first used, from the external storage root; only the File
     * object is made here, and the directory is not created.
     */
    @JvmField val cloneFolder = File(Environment.getExternalStorageDirectory().toString() + "/Clone Phone")

    /**
     * Emptied at the start of each loadMedia scan.
     */
    @JvmField val allFiles = ArrayList<FileData>()
    /**
     * Category rows keyed by name, with insertion order as the display order set by loadMedia's
     * addCategory calls. A later put under the same name, as registerCategory does, replaces the
     * value without moving its slot.
     */
    @JvmField val categories = LinkedHashMap<String, CategoryData>()

    /**
     * Turns totalSize into a time text, read as milliseconds after dividing by 1024 and then by 4.
     * Example: 4,096,000,000 bytes give 1,000,000, so 1000 s, shown as 16 Min 40 Sec. With
     * 3,600,000 bytes the value is 878, which is 0 whole seconds, so the else branch shows 0 Sec.
     * Integer division drops every remainder.
     */
    @JvmStatic
    fun publishProgress() {
        elapsedTime = totalSize / 1024 / 4
        // Same map instance as categories, not a copy, so updateDataList is handed the live map.
        val data: LinkedHashMap<String, CategoryData> = categories
        if (elapsedTime == 0L) {
            DataHelper.updateTimeText("0 Sec")
        } else {
            val totalSeconds = elapsedTime / 1000
            // Hours are not capped, while minutes and seconds wrap at 60: 3725 s gives 1 hr 2 Min
            // 5 Sec.
            val seconds = (totalSeconds % 60).toInt()
            val minutes = (totalSeconds / 60 % 60).toInt()
            val hours = (totalSeconds / 3600).toInt()
            // The largest non-zero unit picks the format, and lower units are still shown when
            // they are 0, so 3600 s gives 1 hr 0 Min 0 Sec.
            val timeText = when {
                hours != 0 -> "$hours hr $minutes Min $seconds Sec"
                minutes != 0 -> "$minutes Min $seconds Sec"
                else -> "$seconds Sec"
            }
            DataHelper.updateTimeText(timeText)
        }
        DataHelper.infoData.postValue(FileUtils.formatFileSize(totalSize))
        DataHelper.updateSizeSummary()
        DataHelper.updateDataList(data)
        elapsedTime = 0L
    }

    /**
     * Prepares for a fresh scan by clearing scanning and the Loaded flags and zeroing DataHelper's
     * selected size and size text. totalSize, categories and the Loading flags are left alone.
     * loadMedia clears the first two itself, but any loader whose Loading flag is still set is
     * skipped by the next scan.
     */
    @JvmStatic
    fun resetData() {
        scanning = false
        audioLoaded = false
        documentsLoaded = false
        filesLoaded = false
        smsLoaded = false
        contactsLoaded = false
        callLogsLoaded = false
        calendarLoaded = false
        appsLoaded = false
        hiddenLoaded = false
        videosLoaded = false
        DataHelper.updateSelectedSize(0L)
        DataHelper.infoData.postValue(FileUtils.formatFileSize(0L))
        DataHelper.updateSizeSummary()
    }

    /**
     * Rejects a null context or a scan already started, then seeds the category placeholders and
     * starts the image and video loaders. The bucket queries and the audio and document queries
     * run on the calling thread; only the per-bucket loaders and the CategoryDataCallable steps
     * move to io threads.
     */
    @JvmStatic
    fun loadMedia(context: Context?) {
        if (context == null || scanning) return
        scanning = true
        // Placeholders go in before any loader reports, so every row shows at once and
        // registerCategory later replaces each in place. The eleven names fix the display order.
        allFiles.clear()
        categories.clear()
        addCategory("Images")
        addCategory("Videos")
        addCategory("Documents")
        addCategory("Audio")
        addCategory("Apps")
        addCategory("SMS")
        addCategory("Contacts")
        addCategory("Calendar")
        addCategory("Call Logs")
        addCategory("Others")
        addCategory("Hidden")
        DataHelper.updateDataList(categories)
        // Zeroed after the placeholders are listed, so the total restarts from the categories
        // registered afterwards.
        totalSize = 0L

        // Images are loaded per MediaStore bucket. Rows come one per image, newest-modified first,
        // and are reduced to one FoldersData per distinct BUCKET_ID. Each bucket is filled by its
        // own BucketImageLoader on an io thread into the shared imagesCategory.
        if (!imagesLoading) {
            imagesLoading = true
            // Captured by the observers below: totalRequests counts the loaders started, and
            // requestedCount counts the ones finished.
            var totalRequests = 0
            var requestedCount = 0

            val imagesCategory = CategoryData().apply {
                categoryName = "Images"
                sharingStatus = STATUS.Send
            }

            val bucketsUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
            )

            // If the resolver or the query returns null, the block is skipped, no bucket loader
            // starts, and this path does not register the category.
            context.contentResolver?.query(
                bucketsUri,
                projection,
                "${MediaStore.Images.Media.BUCKET_ID} IS NOT NULL",
                null,
                "${MediaStore.Images.Media.DATE_MODIFIED} DESC",
                null
            )?.use { cursor ->
                val bucketMap: MutableMap<String, String> = mutableMapOf()
                // With no rows, the loop below starts no loader and so no onComplete ever fires;
                // the category is therefore registered and published here.
                if (cursor.count == 0) {
                    imagesLoading = false
                    registerCategory(imagesCategory)
                    publishProgress()
                }

                while (cursor.moveToNext()) {
                    val bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID))
                    val bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                    val dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    // A null display name becomes root/, which is used both as the bucketMap value
                    // and as the folder label.
                    val normalizedBucketName = bucketName ?: "root/"

                    // bucketMap only removes duplicates. Because rows arrive newest first, a
                    // bucket's first row sets its folderPath: the parent directory of that row's
                    // DATA path, or null when DATA is null.
                    if (bucketMap[bucketId] == null) {
                        bucketMap[bucketId] = normalizedBucketName
                        val folderData = FoldersData().apply {
                            folderName = normalizedBucketName
                            folderPath = dataPath?.let { File(it).parent }
                        }

                        totalRequests++
                        Completable.fromAction(
                            BucketImageLoader(context, bucketId, folderData, imagesCategory)
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : CompletableObserver {
                            override fun onSubscribe(d: Disposable) {}

                            // Counts completions and errors alike. A bucket that errors is counted
                            // through onComplete, so the category is registered here once every
                            // bucket loader has finished. onComplete is delivered on the main
                            // thread; if loadMedia also runs there, the loop finishes counting
                            // totalRequests before any completion is handled.
                            override fun onComplete() {
                                requestedCount++
                                if (requestedCount == totalRequests) {
                                    imagesLoading = false
                                    registerCategory(imagesCategory)
                                    publishProgress()
                                }
                            }

                            override fun onError(e: Throwable) { onComplete() }
                        })
                    }
                }
            }

            // Runs CategoryDataCallable on imagesCategory on an io thread and hands its result to
            // FetchObserver on the main thread. It is subscribed at once, alongside the bucket
            // loaders, not after them.
            Observable.fromCallable(CategoryDataCallable(imagesCategory, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FetchObserver(1))
        }
        // Videos follow the image path, with two differences. BucketImageLoader gets the extra
        // argument 2, and videosLoaded is also set whenever the category is registered, both on an
        // empty cursor and after the last bucket.
        if (!videosLoading) {
            videosLoading = true
            var totalRequests = 0
            var requestedCount = 0

            val videosCategory = CategoryData().apply {
                categoryName = "Videos"
                sharingStatus = STATUS.Send
            }

            val bucketsUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA
            )

            context.contentResolver?.query(
                bucketsUri,
                projection,
                "${MediaStore.Video.Media.BUCKET_ID} IS NOT NULL",
                null,
                "${MediaStore.Video.Media.DATE_MODIFIED} DESC",
                null
            )?.use { bucketsCursor ->
                if (bucketsCursor.count == 0) {
                    videosLoading = false
                    videosLoaded = true
                    registerCategory(videosCategory)
                    publishProgress()
                }
                val bucketMap: MutableMap<String, String> = mutableMapOf()

                while (bucketsCursor.moveToNext()) {
                    val bucketId = bucketsCursor.getString(bucketsCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID))
                    val bucketName = bucketsCursor.getString(bucketsCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                    val dataPath = bucketsCursor.getString(bucketsCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                    val normalizedBucketName = bucketName ?: "root/"

                    if (bucketMap[bucketId] == null) {
                        bucketMap[bucketId] = normalizedBucketName
                        val folderData = FoldersData().apply {
                            folderName = normalizedBucketName
                            folderPath = dataPath?.let { File(it).parent }
                        }

                        totalRequests++
                        Completable.fromAction(
                            BucketImageLoader(context, bucketId, folderData, videosCategory, 2)
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : CompletableObserver {
                                override fun onSubscribe(d: Disposable) {}

                                // Registered only after every video bucket has finished; errors
                                // are counted too.
                                override fun onComplete() {
                                    requestedCount++
                                    if (requestedCount == totalRequests) {
                                        videosLoading = false
                                        videosLoaded = true
                                        registerCategory(videosCategory)
                                        publishProgress()
                                    }
                                }

                                override fun onError(e: Throwable) { onComplete() }
                            })
                    }
                }
            }

            // Same follow-up step as for images, but the result goes to FetchCompleteObserver.
            Observable.fromCallable(CategoryDataCallable(videosCategory, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FetchCompleteObserver(1))
        }

        // Both run synchronously once the image and video work has been started; each has its own
        // Loading guard and registers its own category.
        loadAudioAlbums(context)
        loadDocuments(context)
    }


    /**
     * Walks dir recursively for hidden content. In a non-hidden directory only files that are
     * themselves hidden are added, while a hidden directory goes to scanHiddenDirectory, which
     * adds everything beneath it. With a/.x, a/y.jpg and a/.cache/b.jpg, .x and b.jpg are added
     * but y.jpg is not. A null or empty listing ends that branch.
     */
    @JvmStatic
    fun scanDirectory(categoryData: CategoryData, dir: String) {
        val files = File(dir).listFiles()
        if (!files.isNullOrEmpty()) {
            for (file in files) {
                if (file.isDirectory) {
                    if (file.isHidden) {
                        val folder = FoldersData()
                        scanHiddenDirectory(categoryData, file.path)
                    } else {
                        // hey child, when you come across a new folder, scan it too:
                        scanDirectory(categoryData, file.absolutePath)
                    }
                } else {
                    if (file.isHidden) {
                        addFileToCategory(file, categoryData)
                    }
                }
            }
        }
    }

    /**
     * Adds every file under dir to the category whatever its name, descending into all
     * subdirectories; a null or empty listing adds nothing.
     */
    @JvmStatic
    fun scanHiddenDirectory(categoryData: CategoryData, dir: String) {
        val files = File(dir).listFiles()
        if (files != null) {
            if (files.isNotEmpty()) {
                for (file in files) {
                    if (file.isDirectory) {
                        // hey child, when you come across a new folder, scan it too:
                        scanHiddenDirectory(categoryData, file.absolutePath)
                    } else {
                        addFileToCategory(file, categoryData)
                    }
                }
            }
        }
    }

    /**
     * Files the file under a per-type folder of categoryData and adds its size and a count of one
     * to the folder and category totals, marking both fully selected.
     */
    @JvmStatic
    fun addFileToCategory(file: File, categoryData: CategoryData) {
        val folderName: String
        var mime = AppUtils.getMimeType(file)
        // The MIME type is matched by substring in this order, and a null type fails every check.
        // image/png becomes Image, text/plain and application/pdf become Documents, and null or
        // application/zip become Other. The first match wins.
        if ((mime?.indexOf("image") ?: -1) >= 0) {
            mime = "Image"
        } else if ((mime?.indexOf("video") ?: -1) >= 0) {
            mime = "Video"
        } else if ((mime?.indexOf("audio") ?: -1) >= 0) {
            mime = "Audio"
        } else if ((mime?.indexOf("text") ?: -1) >= 0 || (mime?.indexOf("pdf") ?: -1) >= 0) {
            mime = "Documents"
        } else {
            mime = "Other"
        }
        folderName = mime
        // The folder path is a label built from the storage root and the type name, not the file's
        // real directory.
        val folderPath = AppUtils.externalStoragePath + "/" + folderName

        var folder = FoldersData()
        val folderList = categoryData.folderList
        if (folderList != null) {
            // The loop does not stop at a match, so if several folders share the name, the last
            // one is used. With no match, the fresh FoldersData is used and named below if it has
            // no name yet.
            for (folderData in folderList) {
                if (folderData.folderName == folderName) {
                    folder = folderData
                }
            }
        }
        if (folder.folderName == null) {
            folder.folderName = folderName
            folder.folderPath = folderPath
        }

        val fileData = FileData2()
        fileData.totalSize = file.length()
        fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
        fileData.filePath = file.path

        fileData.fileName2 = file.name
        fileData.totalItems = 1L
        fileData.selectedItems = 1L
        fileData.isSelection = true

        fileData.categoryName = categoryData.categoryName
        // fileDataList is called null-safely: when it is null the file is not listed and
        // totalItems becomes 0, though the size below is still added.
        folder.fileDataList?.add(fileData)
        // totalItems is recounted from the list, whereas totalSize grows one file at a time.
        folder.totalItems = folder.fileDataList?.size?.toLong() ?: 0L
        folder.totalSize += fileData.totalSize
        folder.totalSizeTxt = FileUtils.formatFileSize(folder.totalSize)
        folder.selectedSize = folder.totalSize
        folder.selectedItems = folder.totalItems
        folder.isSelection = true
        val categoryFolders = categoryData.folderList
        if (categoryFolders != null) {
            // contains uses equals, so the folder is appended once. A null folderList leaves the
            // folder unattached, while the category totals below still grow.
            if (!categoryFolders.contains(folder)) categoryData.folderList?.add(folder)
        }

        // Each call adds exactly one item. Image files of 1000 and 500 bytes raise the category by
        // 2 items and 1500 bytes, with the selected values set equal to the totals.
        categoryData.totalItems += fileData.totalItems
        categoryData.totalSize += fileData.totalSize
        categoryData.totalSizeTxt = FileUtils.formatFileSize(categoryData.totalSize)
        categoryData.selectedSize = categoryData.totalSize
        categoryData.selectedItems = categoryData.totalItems
        categoryData.isSelection = true
    }


    /**
     * Checks stored transfer records for transfers of Calender, Contacts, Call Logs or SMS data
     * that are not yet imported, and writes the result to the import_pending boolean preference.
     * The work runs in a new coroutine on Dispatchers.IO, and the method returns at once. A null
     * context throws at the !! before any work starts. dateList and importFileMap stay local; only
     * the boolean leaves this method.
     */
    @JvmStatic
    fun loadPendingImportList(context: Context?) {
        val dateList: ArrayList<String?>? = ArrayList<String?>()
        val importFileMap: HashMap<String?, ArrayList<TransferFileData>?>? =
            HashMap<String?, ArrayList<TransferFileData>?>()
        val preferenceHelper = PreferenceHelper(context!!)
        CoroutineScope(Dispatchers.IO).launch {

                dateList!!.clear()

                importFileMap!!.clear()

                // The cast throws if the stored list is not an ArrayList. A null or empty list
                // ends with import_pending set to false.
                val transferDeviceList =
                    TransferPrefs.getDeviceTransferInfoList() as ArrayList<TransferDevice>?
                if (transferDeviceList != null && transferDeviceList.size > 0) {
                    for (i in transferDeviceList.indices) {
                        val transferDevice: TransferDevice = transferDeviceList.get(i)
                        if (transferDevice.transferMap != null) {
                            if (transferDevice.transferMap.keys != null) {


                                for (date in transferDevice.transferMap.keys) {
                                    if (transferDevice.transferMap.get(date) != null) {
                                        val fileList = transferDevice.transferMap.get(date)

                                        for (j in fileList!!.indices) {
                                            val data: TransferFileData = fileList.get(j)
                                            // A transfer counts only if it is not marked as
                                            // imported and at least one key of its transferList is
                                            // one of the four names below.
                                            if (!data.isImportData) {
                                                var isCategory = false
                                                for (dataKey in data.transferList.keys) {
                                                    when (dataKey) {
                                                        "Calender",
                                                        "Contacts",
                                                        "Call Logs",
                                                        "SMS" -> isCategory = true

                                                        else -> {}
                                                    }
                                                }
                                                if (isCategory) {
                                                    var getDate: Date? = null
                                                    try {
                                                        // Parsing and then formatting with the same
                                                        // AppUtils.dateFormat maps keys that are written
                                                        // differently but denote the same date to one key. A
                                                        // ParseException is printed and handled by the
                                                        // fallback below.
                                                        getDate = AppUtils.dateFormat.parse(date)
                                                    } catch (e: ParseException) {
                                                        e.printStackTrace()
                                                    }
                                                    // A key that does not parse stays as it is.
                                                    val formattedDate =
                                                        getDate?.let { AppUtils.dateFormat.format(it) } ?: date
                                                    // The new list holds the current transfer first and
                                                    // then those already stored for that date, so
                                                    // transfers A then B on one date end as [B, A].
                                                    // dateList gets each date once, on its first
                                                    // appearance.
                                                    val pendingList =
                                                        ArrayList<TransferFileData>()
                                                    pendingList.add(data)
                                                    if (importFileMap.containsKey(formattedDate)) {
                                                        importFileMap.get(formattedDate)?.let {
                                                            pendingList.addAll(
                                                                it
                                                            )
                                                        }
                                                    } else {
                                                        dateList.add(formattedDate)
                                                    }
                                                    importFileMap[formattedDate] =
                                                        pendingList

                                                }
                                            }

                                        }


                                    }
                                }
                            }
                        }
                    }
                    // Any matching transfer on any device sets import_pending to true. commit
                    // writes synchronously, here on the IO thread.
                    if (importFileMap.size > 0) {
                        println("FetchData.loadPendingImportList ooye list aaaa")

                        val editor = preferenceHelper.editor
                        editor.putBoolean("import_pending", true)
                        editor.commit()
                    } else {
                        println("FetchData.loadPendingImportList ooye list bbb")
                        val editor = preferenceHelper.editor
                        editor.putBoolean("import_pending", false)
                        editor.commit()
                    }
                } else {
                    println("FetchData.loadPendingImportList ooye list ccc")
                    val editor = preferenceHelper.editor
                    editor.putBoolean("import_pending", false)
                    editor.commit()
                }

        }

    }

    /**
     * Builds the Audio category on the calling thread, one FoldersData per ALBUM_ID. It then
     * passes the category through CategoryDataCallable on an io thread and registers the result on
     * the main thread. audioLoading blocks a second run until the observer clears it.
     */
    @JvmStatic
    fun loadAudioAlbums(context: Context) {
        if (audioLoading) return
        audioLoading = true
        val audioCategory = CategoryData().apply {
            categoryName = "Audio"
        }

        val selection = "${MediaStore.Audio.Media.ALBUM_ID} IS NOT NULL"
        val projection = MediaColumns.audioColumns
        val sortOrder = "${MediaStore.Audio.Media.DATE_ADDED} DESC"

        // A null cursor leaves the category empty, but it is still sent on below.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            null,
            sortOrder
        )


        // The LinkedHashMap keeps albums in order of their newest track, since rows arrive by
        // DATE_ADDED descending. These totals shadow the object's fields and reach totalSize only
        // via registerCategory.
        val albums = LinkedHashMap<Long, FoldersData>()
        var totalItems = 0
        var totalSize = 0L

        cursor?.use {

            while (it.moveToNext()) {
                val albumId = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                var album = albums[albumId]

                if (album == null) {
                    album = FoldersData().apply {
                        // Labelled Album plus the numeric id, for example Album 42; no album title
                        // is read.
                        folderName = "${"Album "}$albumId" // fallback name
                        isCanceled = false
                        isCompleted = false
                        currentProgress = 0
                        isSelection = true
                        fileDataList = ArrayList()

                    }
                    albums[albumId] = album
                }

                val audioData = FileData2().apply {
                    fileName2 = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                    filePath = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                    fileMimeType = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
                    this.totalSize = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                    isCanceled = false
                    isCompleted = false
                    currentProgress = 0
                    this.totalItems = 1L
                    selectedItems = 1L
                    totalSizeTxt = FileUtils.formatFileSize(this.totalSize)
                    isSelection = true
                    categoryName = audioCategory.categoryName
                }
                // Tracks with SIZE 0 or below are left out of lists and totals. Their album entry
                // already exists, so an album can end with no files.
                if (audioData.totalSize > 0) {
                    album.fileDataList?.add(audioData)
                    totalSize += audioData.totalSize
                    totalItems += 1
                }
            }
        }

        // Folder totals are recomputed from the kept files: tracks of 3000 and 2000 bytes give 2
        // items and 5000 bytes, all selected.
        for (folder in albums.values) {
            folder.totalItems = folder.fileDataList?.size?.toLong() ?: 0L
            folder.selectedItems = folder.totalItems
            folder.totalSize = folder.fileDataList?.sumOf { fileData ->
                fileData.totalSize
            } ?: 0L
            folder.totalSizeTxt = FileUtils.formatFileSize(folder.totalSize)
        }


        audioCategory.apply {
            folderList = ArrayList(albums.values)

            this.totalItems = totalItems.toLong()
            this.selectedItems = totalItems.toLong()
            this.totalSize = totalSize

            this.totalSizeTxt = FileUtils.formatFileSize(totalSize)
            isSelection = true
            sharingStatus = STATUS.Send
        }

        // fromCallable emits one value and completes, or errors, including when the callable
        // returns null. On success registerCategory runs before publishProgress; on error the
        // flags are cleared but nothing is registered or published.
        Observable.fromCallable(CategoryDataCallable(audioCategory, 2))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(objects: Any) {
                    // The cast throws if the callable emits something other than a CategoryData;
                    // null passes and registerCategory ignores it.
                    registerCategory(objects as CategoryData?)
                }

                override fun onError(e: Throwable) {
                    e.message
                    audioLoading = false
                    audioLoaded = true
                }

                override fun onComplete() {
                    audioLoading = false
                    audioLoaded = true
                    publishProgress()
                }
            })
    }


    /**
     * Builds the Documents category from MediaStore Files rows with one of six document MIME
     * types, grouped by bucket name. It registers the category through the same callable and
     * observer pattern as loadAudioAlbums.
     */
    @JvmStatic
    fun loadDocuments(context: Context) {
        // Guarded by filesLoading; documentsLoading and documentsLoaded follow it, since the
        // Documents row waits on them.
        if (filesLoading) return
        filesLoading = true
        documentsLoading = true
        val filesCategory = CategoryData().apply {
            categoryName = "Documents"
            sharingStatus = STATUS.Send
        }

        val projection = arrayOf(
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
        )

        // These six types fill the six ? placeholders in selection, in the same order, so the two
        // must change together.
        val mimeTypes = arrayOf(
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls")
        )

        val selection =
            "${MediaStore.Files.FileColumns.MIME_TYPE} IN (?,?,?,?,?,?)"

        // Keyed by display name, not bucket id, so two directories with the same name share one
        // folder, and every null name shares root/.
        val folderMap = LinkedHashMap<String, FoldersData>()
        var totalItems = 0
        var totalSize = 0L

        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            mimeTypes,
            "${MediaStore.MediaColumns.DATE_TAKEN} DESC"
        )?.use { cursor ->

            while (cursor.moveToNext()) {
                val bucketName =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
                        ?: "root/"

                var folderData = folderMap[bucketName]
                if (folderData == null) {
                    folderData = FoldersData().apply {
                        folderName = bucketName
                        isCanceled = false
                        isCompleted = false
                        currentProgress = 0
                        fileDataList = ArrayList()
                        isSelection = true

                    }
                    folderMap[bucketName] = folderData
                }

                val fileData = FileData2().apply {
                    filePath =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    // filePath!! throws when a row has no DATA value, which ends the scan with
                    // that exception.
                    fileName2 = File(filePath!!).name
                    fileMimeType =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
                    this.totalSize =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                    this.totalItems = 1L
                    selectedItems = 1L
                    totalSizeTxt = FileUtils.formatFileSize(this.totalSize)
                    isSelection = true
                    isCanceled = false
                    isCompleted = false
                    currentProgress = 0
                    categoryName = filesCategory.categoryName
                }

                // As with audio, files of size 0 or below create or reuse their folder but are not
                // counted.
                if (fileData.totalSize > 0) {
                    folderData.fileDataList?.add(fileData)
                    totalSize += fileData.totalSize
                    totalItems += 1
                }
            }
        }

        // Each folder's totals come from its kept files and add up to the running sums used for
        // the category.
        for (folderData in folderMap.values) {
            folderData.totalItems = folderData.fileDataList?.size?.toLong() ?: 0L
            folderData.selectedItems = folderData.totalItems
            folderData.totalSize = folderData.fileDataList?.sumOf { fileData ->
                fileData.totalSize
            } ?: 0L
            folderData.totalSizeTxt = FileUtils.formatFileSize(folderData.totalSize)
        }

        filesCategory.apply {
            folderList = ArrayList(folderMap.values)
            this.totalItems = totalItems.toLong()
            this.selectedItems = totalItems.toLong()
            this.totalSize = totalSize
            this.totalSizeTxt = FileUtils.formatFileSize(totalSize)
            isSelection = true
        }

        // Argument 3 goes to CategoryDataCallable unchanged. Success registers the result and then
        // publishes; an error clears all four flags without either step.
        Observable.fromCallable(CategoryDataCallable(filesCategory, 3))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(o: Any) {
                    registerCategory(o as CategoryData?)
                }

                override fun onError(e: Throwable) {
                    e.message
                    filesLoading = false
                    filesLoaded = true
                    documentsLoading = false
                    documentsLoaded = true
                }

                override fun onComplete() {
                    filesLoading = false
                    filesLoaded = true
                    documentsLoading = false
                    documentsLoaded = true
                    publishProgress()
                }
            })
    }

    /**
     * Stores a placeholder that carries only its name, replacing any entry under that key;
     * totalSize is not changed.
     */
    @JvmStatic
    fun addCategory(name: String) {
        val data = CategoryData()
        data.categoryName = name
        categories[name] = data
    }

    /**
     * Ignores a null or unnamed category. Otherwise it stores the category under its name and
     * moves totalSize and DataHelper's selected size by its size less that of the entry it
     * replaced.
     */
    @JvmStatic
    fun registerCategory(categoryData: CategoryData?) {
        if (categoryData == null || categoryData.categoryName == null) return
        categoryData.isLoading = false
        // Registering a category again takes the size of the one it replaces off both totals (a
        // loader may have put this same category in already; it is counted once).
        val replaced = categories.put(categoryData.categoryName!!, categoryData)?.takeIf { it !== categoryData }?.totalSize ?: 0L
        // The change depends on what put returned. A placeholder of size 0 replaced by a 5000-byte
        // category adds 5000. A different 7000-byte instance then adds 2000. Registering that same
        // 7000-byte instance again subtracts nothing and adds 7000.
        totalSize += categoryData.totalSize - replaced
        // Reads DataHelper's current selectedSize and writes it back with the same change applied.
        DataHelper.updateSelectedSize(DataHelper.selectedSize + categoryData.totalSize - replaced)
    }
}
