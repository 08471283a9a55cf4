/*
 * Binds a RecyclerView of transfer categories, one row per key of the map passed in, either as a
 * selection row (viewMode 0) or as a progress row using the sending (1) or receiving (2) string
 * resources. In selection mode, named categories other than images and videos show a load trigger,
 * a spinner or a checkbox, chosen by a pair of static FetchData flags. The holder's contacts,
 * calendar, call log and message methods set the loading flag, load or export that data, and pass
 * a new CategoryData to RxJava chains that subscribe on Schedulers.io(). Each bind also syncs
 * selectedItems with the row's isSelection.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.content.res.TypedArray
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.example.transferdatamodel.models.STATUS
import com.google.gson.Gson
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.CategoryDataCallable
import com.ralrovo.phoneswitch.util.CategoryDataRunnable
import com.ralrovo.phoneswitch.util.CategoryLoader
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FetchCompleteObserver
import com.ralrovo.phoneswitch.util.FetchData
import com.ralrovo.phoneswitch.util.FetchObserver
import com.ralrovo.phoneswitch.util.FlagErrorConsumer
import com.evdadex.share.models.SMS
import com.evdadex.share.util.FileUtils
import app.transfer.model.TransferRecord
import calllogs.CallLogEntry
import listener.ItemClickListener
import app.listeners.CheckBoxClickListener
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Takes the context used for strings, resources and content queries, an optional category map, and
 * the listener told when a loaded row's checkbox changes. A null map leaves the empty HashMap from
 * the field initialiser, so categoryKeys is empty and getItemCount returns 0.
 */
class CategoryAdapter(
    val mContext: Context,
    categoryMap: LinkedHashMap<String, CategoryData>?,
    val clickItemListener: ItemClickListener
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Tracks which bound rows have isSelection set. Only onBindViewHolder adds or removes entries,
     * so a row that has never been bound is absent whatever its flag says. contains and remove
     * compare through CategoryData equality.
     */
    val selectedItems = ArrayList<CategoryData>()
    /**
     * When a map is passed, this holds that same object, so a LinkedHashMap keeps its insertion
     * order when init copies the keys. Bind looks rows up here by key. Changing the map later does
     * not change categoryKeys, which sets the row count.
     */
    var categoryMap = HashMap<String, CategoryData>()
    /**
     * Read once in init. In onBindViewHolder, 0 gives the checkbox layout, 1 the sending progress
     * layout and 2 the receiving one. Any other value binds only the icon, the title and the first
     * info line, plus the listeners.
     */
    var viewMode: Int = 0
    /**
     * Snapshot of the map's keys. Adapter positions index into it, and its length is the item
     * count, so replacing categoryMap also means rebuilding this array.
     */
    var categoryKeys: Array<String>
    /**
     * Bind takes icons by adapter position, so the order of R.array.category_icons must follow the
     * key order. A position past the array's length is not bound at all.
     */
    val categoryIcons: TypedArray

    init {
        // With no value in DataHelper.countData yet, viewMode stays 0, the selection layout.
        DataHelper.countData.value?.let {
            viewMode = it
        }
        if (categoryMap != null) {
            this.categoryMap = categoryMap
        }
        // Example: a LinkedHashMap with keys A, B and C inserted in that order gives positions 0,
        // 1 and 2 for A, B and C.
        categoryKeys = this.categoryMap.keys.toTypedArray()
        categoryIcons = mContext.resources.obtainTypedArray(R.array.category_icons)
    }

    override fun getItemCount(): Int {
        // Counts keys rather than map entries. onBindViewHolder checks both sizes before indexing.
        return categoryKeys.size
    }

    /**
     * Holds the row views. The four on*Clicked methods each run a load-then-toggle cycle for one
     * category. Their view argument must be a CheckBox, because they cast it without checking.
     */
    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val layout: RelativeLayout = view.findViewById(R.id.check_layout)
        val icon: ImageView = view.findViewById(R.id.icon)
        val titleText: TextView = view.findViewById(R.id.titleText)
        val infoText: TextView = view.findViewById(R.id.infoText)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val itemLayout: RelativeLayout = view.findViewById(R.id.item_layout)
        val itemProgress: ProgressBar = view.findViewById(R.id.item_progress)
        val percentText: TextView = view.findViewById(R.id.percentText)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val checkProgress: ProgressBar = view.findViewById(R.id.loading)
        val statusIconA: ImageView = view.findViewById(R.id.status_icon_a)
        val statusIconB: ImageView = view.findViewById(R.id.status_icon_b)
        val doneIcon: ImageView = view.findViewById(R.id.done_icon)
        /**
         * Gives code that receives only the holder a way to reach the outer adapter.
         */
        val categoryAdapter: CategoryAdapter get() = this@CategoryAdapter

        /**
         * categoryData is read only in the loaded branch. The loading branch works on a local
         * object of the same name.
         */
        fun onContactsClicked(categoryData: CategoryData, checkBox: View) {
            // While contactsLoading is set and contactsLoaded is not, taps do nothing. The first tap
            // swaps the checkbox for the spinner and starts a load; once FetchData.contactsLoaded is
            // set, a tap toggles selection instead. onBindViewHolder uses the same flag pair to
            // pick the visible view, so both places must change together.
            if (!FetchData.contactsLoading && !FetchData.contactsLoaded) {
                // Swaps the checkbox and trigger icon for the spinner right away, so the row shows
                // progress before any rebind.
                checkProgress.visibility = View.VISIBLE
                (checkBox as CheckBox).visibility = View.GONE
                statusIconB.visibility = View.GONE
                val context: Context = mContext
                if (!FetchData.contactsLoading) {
                    // Set before subscribing, so a second tap or a rebind sees the loading state.
                    // Nothing in this method clears it. Completion goes to CategoryDataRunnable
                    // and errors go to FlagErrorConsumer.PROGRESS_HANDLER.
                    FetchData.contactsLoading = true

                    // This local shadows the parameter. The load starts from a new CategoryData
                    // that carries only the contacts name and STATUS.Send, and the row's own
                    // object is left untouched.
                    val categoryData = CategoryData()
                    val categoryName: String = context.getString(R.string.contacts)
                    categoryData.categoryName = categoryName
                    categoryData.sharingStatus = STATUS.Send

                    // CategoryLoader runs on Schedulers.io(). CategoryDataRunnable or
                    // FlagErrorConsumer then receives completion or the error on the main thread.
                    Completable.fromAction(
                        CategoryLoader(context, categoryData, 0)
                    ).subscribeOn(
                        Schedulers.io()
                    ).observeOn(
                        AndroidSchedulers.mainThread()
                    ).subscribe(CategoryDataRunnable(categoryData, 1), FlagErrorConsumer.PROGRESS_HANDLER)
                }
            } else if (FetchData.contactsLoaded) {
                // Loaded state: restores the checkbox, hides the spinner and trigger, copies the
                // checked value into the row's data, and reports it.
                checkProgress.visibility = View.GONE
                checkBox.visibility = View.VISIBLE
                statusIconB.visibility = View.GONE
                val checkBox1: CheckBox = checkBox as CheckBox
                categoryData.isSelection = checkBox1.isChecked
                // The key comes from categoryKeys at this holder's position, not from
                // categoryData. The position must therefore still point at this row's key when the
                // tap arrives.
                clickItemListener.onItemChecked(0, 0, categoryKeys[this.position], checkBox1.isChecked)
            }
        }

        /**
         * Exports calendar events to a JSON file in FetchData.cloneFolder on the calling thread,
         * then describes that file as one folder holding one file inside a new CategoryData. Only
         * CategoryDataCallable runs on Schedulers.io().
         */
        fun onCalendarClicked(categoryData: CategoryData, view: View) {
            // Set only after the events are written, so it is non-null once the try completes. The
            // IOException path returns before it is read.
            var calendarFile: File? = null
            // Same three-state pattern as onContactsClicked, with calendarLoading paired with
            // FetchData.calendarLoaded. The bind code checks the same pair.
            if (!FetchData.calendarLoading && !FetchData.calendarLoaded) {
                checkProgress.visibility = View.VISIBLE
                (view as CheckBox).visibility = View.GONE
                statusIconB.visibility = View.GONE
                val context: Context = mContext
                if (!FetchData.calendarLoading) {
                    FetchData.calendarLoading = true
                    val categoryData = CategoryData()

                    val fileData = FileData2()
                    val calendarEventsList = java.util.ArrayList<Any>()
                    val folder: File = FetchData.cloneFolder
                    try {
                        // A missing folder is created. An existing one is cleared of earlier
                        // calendar exports, matched by Calendar anywhere in the file's path, so at
                        // most the new export remains under that pattern.
                        if (!folder.isDirectory) {
                            folder.mkdirs()
                        } else {
                            val listOfFiles = folder.listFiles()
                            for (i in listOfFiles!!.indices) {
                                val values: String = listOfFiles[i].path
                                if (values.contains("Calendar")) {
                                    listOfFiles[i].delete()
                                }
                            }
                        }
                        // Produces a name such as Calendar<millis>.json, so each tap writes a
                        // fresh file after the old ones are deleted.
                        val file =
                            File(folder.toString() + File.separator + "Calendar" + System.currentTimeMillis() + ".json")
                        // createNewFile makes an empty file. FileWriter below would create it
                        // anyway, so this only matters if the write step is removed.
                        if (!file.isFile) {
                            file.createNewFile()
                        }
                        // The writer is opened before the query. The inner finally closes it
                        // whether or not the query and loop succeed, so it is closed before any
                        // IOException reaches the outer catch.
                        val bufferedWriter = BufferedWriter(
                            FileWriter(
                                file
                            )
                        )
                        try {
                        // Queries the calendar events provider with a fixed projection. The
                        // indexes read in the loop depend on this order: calendar_id is 0, title
                        // 1, description 2, dtstart 3, dtend 4, eventLocation 5 and rrule 7.
                        val cursor = context.contentResolver.query(
                            Uri.parse("content://com.android.calendar/events"), arrayOf(
                                "calendar_id",
                                "title",
                                "description",
                                "dtstart",
                                "dtend",
                                "eventLocation",
                                "allDay",
                                "rrule",
                                "duration"
                            ),  /* selection= */null,  /* selectionArgs= */null, null
                        )
                        cursor!!.moveToFirst()
                        // count bounds the loop. With zero rows nothing is added, and the file
                        // stays empty.
                        val count = cursor.count
                        val calGlobalIds = arrayOfNulls<String>(count)
                        var i = 0
                        // The loop walks exactly count rows from the first, advancing once per
                        // pass. It does not test the result of moveToNext.
                        if (cursor.count > 0 && cursor.moveToFirst()) {
                            while (i < count) {
                                val calendarEvent = TransferRecord()
                                // TransferRecord fields carry event columns by projection
                                // position: name from calendar_id, path from title, type from
                                // description, size and end from dtstart and dtend, checksum from
                                // rrule. Reordering the projection changes what each field holds.
                                calendarEvent.name = cursor.getString(0)
                                calendarEvent.path = cursor.getString(1)
                                calendarEvent.type = cursor.getString(2)
                                calendarEvent.size = cursor.getString(3).toLong()
                                // A null dtend becomes a null end through the safe call. dtstart
                                // is converted with toLong directly.
                                calendarEvent.end = cursor.getString(4)?.toLong()
                                cursor.getString(5)
                                calendarEvent.checksum = cursor.getString(7)
                                calendarEventsList.add(calendarEvent)

                                // Advancing at the end of each pass keeps the reads in the next
                                // pass on the next event.
                                cursor.moveToNext()
                                i++
                            }
                        }
                        cursor.close()
                        // An empty event list writes nothing and leaves a zero-length file. Its
                        // totalSize is then 0, but the row still counts one item.
                        if (calendarEventsList.size > 0) {
                            // Gson writes the TransferRecord list as a JSON array, one object per
                            // event, using the field meanings set above.
                            val file2: String = Gson().toJson(calendarEventsList)
                            bufferedWriter.write(file2)
                        }
                        // Reached only after the loop and the cursor close succeed. The file's
                        // length is read only after the finally below has closed the writer, so
                        // the buffered text has been flushed.
                        calendarFile = file
                        } finally {
                            bufferedWriter.close()
                        }
                    } catch (e: IOException) {
                        // Recovery for I/O failure: clears the loading flag and shows the trigger
                        // icon again so the next tap retries. The checkbox stays hidden until a
                        // rebind.
                        e.printStackTrace()
                        FetchData.calendarLoading = false
                        checkProgress.visibility = View.GONE
                        statusIconB.visibility = View.VISIBLE
                        return
                    }
                    // totalSize is the export file's byte length. totalItems and selectedItems are
                    // 1 because the whole export is one file, however many events it holds.
                    fileData.totalSize = calendarFile!!.length()
                    fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
                    fileData.filePath = calendarFile.path
                    fileData.fileName2 = calendarFile.name
                    fileData.totalItems = 1
                    fileData.selectedItems = 1
                    fileData.isSelection = true
                    // Every name field uses R.string.calendar, the same text bind compares against
                    // to pick this row's branch.
                    fileData.categoryName = mContext.getString(R.string.calendar)

                    val list = ArrayList<FileData2>()
                    list.add(fileData)

                    // One folder wrapping the one file. Its sizes copy the file's, so folder and
                    // category totals both equal the file length, for example 2048 bytes each.
                    val foldersData = FoldersData()
                    foldersData.folderName = mContext.getString(R.string.calendar)
                    foldersData.selectedSize = fileData.totalSize
                    foldersData.totalSize = foldersData.selectedSize
                    foldersData.totalSizeTxt = fileData.totalSizeTxt
                    foldersData.fileDataList = list
                    foldersData.totalItems = list.size.toLong()
                    foldersData.selectedItems = list.size.toLong()
                    foldersData.isSelection = true
                    val foldersDataList = ArrayList<FoldersData>()
                    foldersDataList.add(foldersData)

                    categoryData.folderList = ArrayList()
                    categoryData.folderList!!.addAll(foldersDataList)
                    categoryData.totalSize = fileData.totalSize
                    categoryData.totalSizeTxt = fileData.totalSizeTxt
                    categoryData.totalItems = list.size.toLong()
                    categoryData.selectedItems = list.size.toLong()
                    categoryData.isSelection = true
                    // import and isLoading are set before the callable runs. Bind reads isLoading
                    // only for images and videos rows, and calendar rows follow the FetchData
                    // flags instead.
                    categoryData.import = true
                    categoryData.categoryName = mContext.getString(R.string.calendar)
                    categoryData.sharingStatus = STATUS.Send
                    categoryData.isLoading = true

                    // CategoryDataCallable runs on Schedulers.io(), and its result reaches
                    // FetchObserver on the main thread. By then the file export above has already
                    // finished on the calling thread.
                    Observable.fromCallable(CategoryDataCallable(categoryData, 2))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FetchObserver(0))
                }
            } else if (FetchData.calendarLoaded) {
                // Loaded state, as in onContactsClicked: the checkbox value is copied into the
                // row's data and reported with the key at this position.
                checkProgress.visibility = View.GONE
                (view as CheckBox).visibility = View.VISIBLE
                statusIconB.visibility = View.GONE
                val checkBox1: CheckBox = view as CheckBox
                categoryData.isSelection = checkBox1.isChecked
                clickItemListener.onItemChecked(0, 0, categoryKeys[this.position], checkBox1.isChecked)
            }

        }

        /**
         * Exports every call log row to a JSON file in FetchData.cloneFolder on the calling
         * thread, then wraps the file in a new CategoryData and passes it to CategoryDataCallable.
         * view must be a CheckBox.
         */
        fun onCallLogsClicked(categoryData: CategoryData, view: View) {
            var file: File? = null
            // Pairs callLogsLoading with FetchData.callLogsLoaded, matching the check in
            // onBindViewHolder.
            if (!FetchData.callLogsLoading && !FetchData.callLogsLoaded) {
                checkProgress.visibility = View.VISIBLE
                (view as CheckBox).visibility = View.GONE
                statusIconB.visibility = View.GONE
                val context: Context = mContext
                if (!FetchData.callLogsLoading) {
                    // Set before any file or provider work. This method has no try/catch, so an
                    // exception from here on reaches the caller with the flag already set and the
                    // spinner showing.
                    FetchData.callLogsLoading = true
                    val categoryData = CategoryData()
                    val categoryName: String = context.getString(R.string.call_logs)
                    categoryData.categoryName = categoryName
                    categoryData.sharingStatus = STATUS.Send
                    val fileData = FileData2()
                    val folder: File = FetchData.cloneFolder
                    // Only creates the folder. Unlike the calendar path, old exports are deleted
                    // below whether or not it already existed.
                    if (!folder.isDirectory) {
                        folder.mkdirs()
                    }
                    // Removes earlier call log exports, matched by CallLogs_ anywhere in the path,
                    // before writing the new one.
                    val files = folder.listFiles()
                    for (i in files!!.indices) {
                        if (files[i].path.contains("CallLogs_")) {
                            files[i].delete()
                        }
                    }

                    val callLogsList = java.util.ArrayList<CallLogEntry>()

                    // Produces a name such as CallLogs_<millis>.json. The exists check deletes a
                    // file of that exact name, and FileWriter then recreates it.
                    val name: String =
                        folder.toString() + File.separator + "CallLogs_" + System.currentTimeMillis() + ".json"
                    val myFile = java.io.File(name)
                    if (myFile.exists()) {
                        myFile.delete()
                    }

                    // The writer is opened before the query and closed after the JSON is written,
                    // so the file's length is only read once all the text is flushed.
                    val fileOutputStream = java.io.FileWriter(myFile)
                    val myOutWriter: java.io.BufferedWriter =
                        java.io.BufferedWriter(fileOutputStream)

                    callLogsList.clear()


                    val contentResolver = context.contentResolver
                    // Requests all columns. The indexes below are looked up once by name and
                    // reused for every row.
                    val cursor = contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI,
                        null,
                        null,
                        null,
                        null)
                    val number = cursor!!.getColumnIndex(android.provider.CallLog.Calls.NUMBER)
                    val type = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE)
                    val date = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)
                    val duration = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION)
                    // moveToNext on a fresh cursor moves to the first row, so this loop visits
                    // every row from the start and ends when rows run out.
                    while (cursor.moveToNext()) {
                        val number = cursor.getString(number)
                        val type = cursor.getString(type)
                        // DATE holds epoch milliseconds as text. Wrapping it in Date and calling
                        // getTime gives back the same number, and that number is stored.
                        val date: Date = Date(cursor.getString(date).toLong())
                        val time = date.getTime()
                        val duration = cursor.getString(duration)
                        // Maps the platform type codes. 1 gives INCOMING, 2 gives OUTGOING and 3
                        // gives MISSED. Any other code, for example 5, gives null, and that null
                        // is stored as the entry's type.
                        val call_type = when (type!!.toInt()) {
                            android.provider.CallLog.Calls.INCOMING_TYPE -> "INCOMING"
                            android.provider.CallLog.Calls.OUTGOING_TYPE -> "OUTGOING"
                            android.provider.CallLog.Calls.MISSED_TYPE -> "MISSED"
                            else -> null
                        }
                        // Each entry stores the number, the mapped type string and the date in
                        // milliseconds.
                        callLogsList.add(CallLogEntry().apply {
                            this.number = number
                            this.type = call_type
                            this.date = time
                        })

                    }
                    // Written even when the list is empty. No rows produce the JSON text [], a
                    // 2-byte file.
                    val json = Gson().toJson(callLogsList)
                    myOutWriter.write(json)
                    // Closed before file.length() is read below, so the buffered JSON has been
                    // flushed and is counted.
                    myOutWriter.close()
                    cursor.close()

                    // The file is described as a single item, whatever the number of call log
                    // entries inside it.
                    file = myFile
                    fileData.totalSize = file.length()
                    fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
                    fileData.filePath = file.path
                    fileData.totalItems = 1
                    fileData.selectedItems = 1
                    fileData.isSelection = true
                    // Uses the call_logs name set above, so file, folder and category all carry
                    // the same text.
                    fileData.categoryName = categoryData.categoryName

                    val fileList = java.util.ArrayList<FileData2>()
                    fileList.add(fileData)

                    val foldersData = FoldersData()
                    foldersData.folderName = context.getString(R.string.call_logs)
                    foldersData.selectedSize = fileData.totalSize
                    foldersData.totalSize = foldersData.selectedSize
                    foldersData.totalSizeTxt = fileData.totalSizeTxt
                    foldersData.fileDataList = fileList
                    foldersData.totalItems = fileList.size.toLong()
                    foldersData.selectedItems = fileList.size.toLong()
                    foldersData.isSelection = true
                    val foldersDataList = java.util.ArrayList<FoldersData>()
                    foldersDataList.add(foldersData)

                    // A fresh list replaces any folder list, and all totals come from the one
                    // export file.
                    categoryData.folderList = ArrayList()
                    categoryData.folderList!!.addAll(foldersDataList)
                    categoryData.totalSize = fileData.totalSize
                    categoryData.totalSizeTxt = fileData.totalSizeTxt
                    categoryData.totalItems = fileList.size.toLong()
                    categoryData.selectedItems = fileList.size.toLong()
                    categoryData.isSelection = true
                    categoryData.import = true

                    // The result goes to FetchCompleteObserver(0) on the main thread. The calendar
                    // and messages paths use FetchObserver instead.
                    Observable.fromCallable(
                        CategoryDataCallable(categoryData, 1)
                    ).subscribeOn(
                        Schedulers.io()
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FetchCompleteObserver(0))

                }
            } else if (FetchData.callLogsLoaded) {
                // Loaded state: the checkbox value is copied into the row's data and reported
                // through clickItemListener.
                checkProgress.visibility = View.GONE
                (view as CheckBox).visibility = View.VISIBLE
                statusIconB.visibility = View.GONE
                val checkBox1: CheckBox = view as CheckBox
                categoryData.isSelection = checkBox1.isChecked
                clickItemListener.onItemChecked(0, 0, categoryKeys[this.position], checkBox1.isChecked)
            }
        }

        /**
         * Exports SMS rows to a JSON file in FetchData.cloneFolder on the calling thread. Any
         * exception in the export is caught, and the CategoryData is still passed to
         * CategoryDataCallable afterwards. view must be a CheckBox.
         */
        fun onMessagesClicked(categoryData: CategoryData, view: View) {
            var file: File? = null
            // Pairs messagesLoading with FetchData.smsLoaded, matching the check in
            // onBindViewHolder.
            if (!FetchData.smsLoading && !FetchData.smsLoaded) {
                checkProgress.visibility = View.VISIBLE
                (view as CheckBox).visibility = View.GONE
                statusIconB.visibility = View.GONE
                val context: Context = mContext
                if (!FetchData.smsLoading) {
                    // Set before the export. Nothing below clears it, including the catch path.
                    FetchData.smsLoading = true
                    val categoryData = CategoryData()
                    val categoryName: String = context.getString(R.string.sms)
                    categoryData.categoryName = categoryName
                    categoryData.sharingStatus = STATUS.Send
                    val fileData = FileData2()

                    // Despite its name, this list collects SMS objects and is what gets written as
                    // JSON.
                    val callLogsList = java.util.ArrayList<SMS>()

                    val folder: File = FetchData.cloneFolder
                    try {
                        // A missing folder is created. In an existing one, earlier exports are
                        // deleted, matched by Messages anywhere in the path.
                        if (!folder.isDirectory) {
                            folder.mkdirs()
                        } else {
                            val files = folder.listFiles()
                            for (i in files!!.indices) {
                                if (files[i].path.contains("Messages")) {
                                    files[i].delete()
                                }
                            }
                        }
                        val myFile =
                            java.io.File(folder.toString() + File.separator + "Messages" + System.currentTimeMillis() + ".json")
                        // Assigned before any text is written, so the catch below can clear it if
                        // a later step fails.
                        file = myFile

                        if (!myFile.isFile) {
                            myFile.createNewFile()
                        }

                        val fileOutputStream = java.io.FileWriter(myFile)
                        val myOutWriter: java.io.BufferedWriter =
                            java.io.BufferedWriter(fileOutputStream)
                        // The inner finally closes the writer after the query, the loop and the
                        // JSON write, whether or not they succeed.
                        try {

                        val contentResolver = context.contentResolver

                        // Each row holds one address with the largest _id as _id, plus body, read,
                        // date and type. The loop reads the columns back by name.
                        val projection = arrayOf("DISTINCT address",
                            "MAX(_id) as _id",
                            "body",
                            "read",
                            "date",
                            "type")
                        // The text is built so that, once the provider places it inside
                        // parentheses in a WHERE clause, it closes that clause and adds GROUP BY
                        // address. The result is one row per non-null address.
                        val selection = "address IS NOT NULL) GROUP BY (address"
                        val cursor: Cursor? = try {
                            contentResolver.query(Uri.parse("content://sms"),
                                projection,
                                selection,
                                null,
                                null)
                        } catch (e: Exception) {
                            // If the grouped query throws, this retries with the same projection
                            // and no selection, logging the first exception. A failure here too
                            // propagates to the outer catch, and file becomes null.
                            val fallbackCursor = contentResolver.query(
                                Uri.parse("content://sms"),
                                projection,
                                null,
                                null,
                                null)
                            e.printStackTrace()
                            fallbackCursor
                        }

                        try {
                        // count is taken before iterating. If moveToFirst finds no rows, nothing
                        // is added and the JSON written is [].
                        cursor!!.moveToFirst()
                        val count = cursor.count
                        val hasRows = cursor.moveToFirst()
                        if (hasRows) {
                            Log.d("SmsHelpers", "Hello getAllSmsToFile if 00981")
                            // Visits count rows from the first, advancing once per pass in the
                            // finally below.
                            for (i in 0 until count) {
                                val sms: SMS = SMS()
                                val status = cursor.getString(cursor.getColumnIndexOrThrow("type"))
                                val Address: String? =
                                    cursor.getString(cursor.getColumnIndexOrThrow("Address"))
                                Log.d("SmsHelpers",
                                    "Hello getAllSmsToFile if 0098 status $status address $Address")
                                // Exceptions from a single row are printed and do not stop the
                                // loop.
                                try {
                                    // Get data from cursor

                                    val smsId: Long = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                                    // Only address, body and date are copied into the SMS object.
                                    // date is read as a long, in the provider's stored units.
                                    sms.address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
                                    sms.body = cursor.getString(cursor.getColumnIndexOrThrow("body"))
                                    cursor.getString(cursor.getColumnIndexOrThrow("read"))
                                    sms.date = (cursor.getLong(cursor.getColumnIndexOrThrow("date")))

                                    val type: String =
                                        cursor.getString(cursor.getColumnIndexOrThrow("type"))

                                    if (!type.contains("1")) {
                                        if (!cursor.getString(cursor.getColumnIndexOrThrow("type"))
                                                .contains("2")
                                        ) {
                                            if (!cursor.getString(cursor.getColumnIndexOrThrow("type"))
                                                    .contains("3")
                                            ) {
                                                if (!cursor.getString(cursor.getColumnIndexOrThrow("type"))
                                                        .contains("4")
                                                ) {
                                                    if (!cursor.getString(cursor.getColumnIndexOrThrow("type"))
                                                            .contains("5")
                                                    ) {
                                                        cursor
                                                            .getString(cursor.getColumnIndexOrThrow("type"))
                                                            .contains("6")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    // Runs even when a column read throws, so such a row still
                                    // adds an SMS holding whatever fields were set before the
                                    // failure, and the cursor still advances.
                                    callLogsList.add(sms)
                                    cursor.moveToNext()
                                }
                            }
                        }
                        } finally {
                            // Closes the cursor whether the loop finishes or throws. The safe call
                            // also covers a cursor that is null.
                            cursor?.close()
                        }

                        // Serialised and written inside the try, so a failure while writing clears
                        // file through the catch below.
                        val json = Gson().toJson(callLogsList)
                        myOutWriter.write(json)
                        } finally {
                            myOutWriter.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure during the export leaves file null, so the block below is
                        // skipped. categoryData then goes to CategoryDataCallable carrying only
                        // its name and STATUS.Send, with no folder list or sizes.
                        file = null
                    }
                    // Same one-folder, one-file structure as the call log path. fileName2 is also
                    // set here.
                    if (file != null) {
                        fileData.totalSize = file.length()
                        fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
                        fileData.filePath = file.path
                        fileData.fileName2 = file.name
                        fileData.totalItems = 1
                        fileData.selectedItems = 1
                        fileData.isSelection = true
                        fileData.categoryName = categoryData.categoryName

                        val fileList = java.util.ArrayList<FileData2>()
                        fileList.add(fileData)

                        val foldersData = FoldersData()
                        foldersData.folderName = context.getString(R.string.sms)
                        foldersData.selectedSize = fileData.totalSize
                        foldersData.totalSize = foldersData.selectedSize
                        foldersData.totalSizeTxt = fileData.totalSizeTxt
                        foldersData.fileDataList = fileList
                        foldersData.totalItems = fileList.size.toLong()
                        foldersData.selectedItems = fileList.size.toLong()
                        foldersData.isSelection = true
                        val foldersDataList = java.util.ArrayList<FoldersData>()
                        foldersDataList.add(foldersData)

                        categoryData.folderList = ArrayList()
                        categoryData.folderList!!.addAll(foldersDataList)
                        categoryData.totalSize = fileData.totalSize
                        categoryData.totalSizeTxt = fileData.totalSizeTxt
                        categoryData.totalItems = fileList.size.toLong()
                        categoryData.selectedItems = fileList.size.toLong()
                        categoryData.isSelection = true
                        categoryData.import = true
                    }

                    // Result delivered to FetchObserver(2) on the main thread.
                    Observable.fromCallable(CategoryDataCallable(categoryData, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FetchObserver(2))
                }
            } else if (FetchData.smsLoaded) {
                // Loaded state: the checkbox value is copied into the row's data and reported
                // through clickItemListener.
                checkProgress.visibility = View.GONE
                (view as CheckBox).visibility = View.VISIBLE
                statusIconB.visibility = View.GONE
                val checkBox1: CheckBox = view as CheckBox
                categoryData.isSelection = checkBox1.isChecked
                clickItemListener.onItemChecked(0, 0, categoryKeys[this.position], checkBox1.isChecked)
            }
        }


    }


    /**
     * Binds row i in three stages: the icon, title and first info line; then the layout chosen by
     * viewMode; then the click listeners and selectedItems sync. A row that fails any guard gets
     * none of this. Such rows are those past the map or key count, with no map entry, or past the
     * icon array. They keep what the recycled view last showed.
     */
    override fun onBindViewHolder(viewHolder: CategoryViewHolder, i: Int) {
        // Guards both sizes, because getItemCount counts keys while lookups go through the map.
        if (i < this.categoryMap.size && i < categoryKeys.size) {
            val hashMap: HashMap<String, CategoryData> = this.categoryMap
            val strArr: Array<String> = categoryKeys
            val str = strArr[i]
            val categoryData2 = hashMap[str]
            if (categoryData2 != null) {
                val i5 = categoryIcons
                // With, for example, 8 icons and 10 keys, rows 8 and 9 skip every step below,
                // including listeners and selection sync.
                if (i < i5.length()) {
                    val drawable = i5.getDrawable(i)
                    viewHolder.icon.setImageDrawable(drawable)
                    Log.d(
                        "TAG",
                        "onBindViewHolder: category icon111." + categoryIcons.getDrawable(i)
                    )
                    // The title is the category name, the same text the branches below compare
                    // against resource strings.
                    val str2: String? = categoryData2.categoryName
                    viewHolder.titleText.text = str2
                    // Example: selectedItems 3 and totalItems 10 give 3/10. Because totalItems is
                    // not 1, the plural format is used with 3/10 and the size text.
                    val sb = StringBuilder()
                    sb.append(categoryData2.selectedItems)
                    sb.append("/")
                    sb.append(categoryData2.totalItems)
                    val sb2 = sb.toString()

                    val size: String? = categoryData2.totalSizeTxt
                    // A null size text is replaced in the model itself with 0 Bytes, so later
                    // binds and any other reader of this CategoryData see that value.
                    if (size == null) {
                        categoryData2.totalSizeTxt = "0 Bytes"
                    }
                    // totalItems is converted to Int before the test. Only exactly 1 selects the
                    // singular format, so 0 items also use the plural one.
                    if (categoryData2.totalItems.toInt() == 1) {
                        viewHolder.infoText.text =
                            mContext.getString(R.string.category_info_single, sb2, categoryData2.totalSizeTxt)
                    } else {
                        viewHolder.infoText.text =
                            mContext.getString(R.string.category_info_plural, sb2, categoryData2.totalSizeTxt)
                    }
                    // Hides the line when the formatted text is empty. In mode 0, the category
                    // branches below may set its visibility again.
                    if (viewHolder.infoText.text.isEmpty()) {
                        viewHolder.infoText.visibility = View.GONE
                    } else {
                        viewHolder.infoText.visibility = View.VISIBLE
                    }

                    val isSelect: Boolean = categoryData2.isSelection
                    val checkBox: CheckBox = viewHolder.checkBox
                    // Restores the checkbox from the model, so a recycled view does not keep
                    // another row's checked state.
                    checkBox.isChecked = isSelect
                    val i2 = this.viewMode
                    // Selection layout: the progress block is hidden. The checkbox starts visible,
                    // and the category branches below may replace it with the trigger or the
                    // spinner.
                    if (i2 == 0) {
                        println("CategoryAdapter @@@@@")
                        checkBox.visibility = View.VISIBLE
                        viewHolder.itemLayout.visibility = View.GONE

                        // The four categories that the holder's click methods load or export never
                        // show statusIconA in this mode.
                        if (CallbackDispatcher.matchesResourceString(mContext, R.string.calendar, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.call_logs, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.sms, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.contacts, categoryData2.categoryName)
                        ) {
                            viewHolder.statusIconA.visibility = View.GONE
                        }
                        // Categories matching R.string.images or R.string.videos skip the flag-driven states
                        // and follow categoryData2.isLoading in the else branch below.
                        if (!CallbackDispatcher.matchesResourceString(mContext, R.string.images, categoryData2.categoryName) &&
                            !CallbackDispatcher.matchesResourceString(mContext, R.string.videos, categoryData2.categoryName)
                        ) {
                            // Each category maps two FetchData flags to three states. With neither
                            // flag set, statusIconB is shown as the load trigger; while loading,
                            // the spinner; otherwise, the checkbox and info text. For this
                            // category the second flag is contactsLoaded, as in onContactsClicked.
                            if (CallbackDispatcher.matchesResourceString(mContext, R.string.contacts, categoryData2.categoryName)) {
                                // Idle shows the trigger, loading shows the spinner, and the last
                                // state, which also covers loaded-while-loading, shows the
                                // checkbox and info text.
                                if (!FetchData.contactsLoading && !FetchData.contactsLoaded) {
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.contactsLoading && !FetchData.contactsLoaded) {
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.audio, categoryData2.categoryName)) {
                                // Audio, documents, apps, others and hidden also drive
                                // statusIconA: hidden while idle, shown while loading or loaded.
                                if (!FetchData.audioLoading && !FetchData.audioLoaded) {
                                    viewHolder.statusIconA.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.audioLoading && !FetchData.audioLoaded) {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.documents, categoryData2.categoryName)) {
                                // Documents rows read the files flag pair.
                                if (!FetchData.filesLoading && !FetchData.filesLoaded) {
                                    viewHolder.statusIconA.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.filesLoading && !FetchData.filesLoaded) {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.apps, categoryData2.categoryName)) {
                                // Apps rows read the apps flag pair, with the same three-state
                                // layout as audio.
                                if (!FetchData.appsLoading && !FetchData.appsLoaded) {
                                    viewHolder.statusIconA.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.appsLoading && !FetchData.appsLoaded) {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.sms, categoryData2.categoryName)) {
                                // Rows named by R.string.sms, as set in onMessagesClicked, pair
                                // messagesLoading with smsLoaded, the same pair that method
                                // checks.
                                if (!FetchData.smsLoading && !FetchData.smsLoaded) {
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.smsLoading && !FetchData.smsLoaded) {
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.calendar, categoryData2.categoryName)) {
                                // Pairs calendarLoading with calendarLoaded, as in
                                // onCalendarClicked.
                                if (!FetchData.calendarLoading && !FetchData.calendarLoaded) {
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.calendarLoading && !FetchData.calendarLoaded) {
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.call_logs, categoryData2.categoryName)) {
                                // Pairs callLogsLoading with callLogsLoaded, as in
                                // onCallLogsClicked.
                                if (!FetchData.callLogsLoading && !FetchData.callLogsLoaded) {
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.callLogsLoading && !FetchData.callLogsLoaded) {
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.others, categoryData2.categoryName)) {
                                // Rows named by R.string.others read the pictures flag pair.
                                if (!FetchData.picturesLoading && !FetchData.picturesLoaded) {
                                    viewHolder.statusIconA.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.picturesLoading && !FetchData.picturesLoaded) {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            } else if (CallbackDispatcher.matchesResourceString(mContext, R.string.hidden, categoryData2.categoryName)) {
                                // Rows named by R.string.hidden read the hidden flag pair. A name
                                // matching none of the branches keeps the visibilities set earlier
                                // in this bind: checkbox visible, info line chosen by whether its
                                // text is empty, and spinner and trigger as the recycled view last
                                // had them.
                                if (!FetchData.hiddenLoading && !FetchData.hiddenLoaded) {
                                    viewHolder.statusIconA.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.VISIBLE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.GONE
                                } else if (FetchData.hiddenLoading && !FetchData.hiddenLoaded) {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.GONE
                                    viewHolder.infoText.visibility = View.GONE
                                    viewHolder.checkProgress.visibility = View.VISIBLE
                                } else {
                                    viewHolder.statusIconA.visibility = View.VISIBLE
                                    viewHolder.checkProgress.visibility = View.GONE
                                    viewHolder.statusIconB.visibility = View.GONE
                                    viewHolder.checkBox.visibility = View.VISIBLE
                                    viewHolder.infoText.visibility = View.VISIBLE
                                }
                            }
                        } else {
                            // Images and videos always show statusIconA and the info line and
                            // never show the trigger. The row's own isLoading flag swaps the
                            // spinner and checkbox, with no FetchData flags involved.
                            viewHolder.statusIconA.visibility = View.VISIBLE
                            viewHolder.statusIconB.visibility = View.GONE
                            viewHolder.infoText.visibility = View.VISIBLE
                            if (categoryData2.isLoading) {
                                viewHolder.checkProgress.visibility = View.VISIBLE
                                viewHolder.checkBox.visibility = View.GONE
                            } else {
                                viewHolder.checkProgress.visibility = View.GONE
                                viewHolder.checkBox.visibility = View.VISIBLE
                            }
                        }
                        // Builds the info line again with the same singular and plural rule as the
                        // first stage, after the visibility choices.
                        val sb3 = java.lang.StringBuilder()

                        sb3.append(categoryData2.selectedItems)
                        sb3.append("/")
                        sb3.append(categoryData2.totalItems)
                        val sb4 = sb3.toString()
                        if (categoryData2.totalItems.toInt() == 1) {
                            viewHolder.infoText.text =
                                mContext.getString(R.string.category_info_single, sb4, categoryData2.totalSizeTxt)
                        } else {
                            viewHolder.infoText.text = mContext.getString(
                                R.string.category_info_plural,
                                sb4,
                                categoryData2.totalSizeTxt
                            )
                        }
                        // Sets the checked state again from the model, matching the earlier
                        // assignment.
                        viewHolder.checkBox.isChecked =
                            categoryData2.isSelection
                    } else if (i2 == 1) {
                        // Sending layout: the count line uses currentTransferredItems instead of
                        // selectedItems, for example 4/10 when four of ten items are sent.
                        val sb5 = StringBuilder()


                        sb5.append("CategoryAdapter ")

                        sb5.append(categoryData2.currentProgress)


                        println(sb5.toString())
                        val sb6 = java.lang.StringBuilder()
                        sb6.append(categoryData2.currentTransferredItems)
                        sb6.append("/")
                        sb6.append(categoryData2.totalItems)
                        val sb7 = sb6.toString()
                        // Hides every selection control and shows the progress block, whatever the
                        // row's loading flags are.
                        viewHolder.checkBox.visibility = View.GONE
                        viewHolder.checkProgress.visibility = View.GONE
                        viewHolder.itemLayout.visibility = View.VISIBLE
                        viewHolder.statusIconB.visibility = View.GONE
                        if (CallbackDispatcher.matchesResourceString(mContext, R.string.calendar, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.call_logs, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.sms, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.contacts, categoryData2.categoryName)
                        ) {
                            viewHolder.statusIconA.visibility = View.GONE
                        } else if (categoryData2.totalSize > 0) {
                            viewHolder.statusIconA.visibility = View.VISIBLE
                        } else {
                            viewHolder.statusIconA.visibility = View.GONE
                        }
                        // The bar gets the raw value, but the text is capped. A currentProgress of
                        // 130 shows 100%, and since it is not exactly 100, the done icon stays
                        // hidden.
                        viewHolder.itemProgress.progress = categoryData2.currentProgress
                        if (categoryData2.currentProgress > 100) {
                            viewHolder.percentText.text = "100%"
                        } else {
                            val sb8 = java.lang.StringBuilder()
                            sb8.append(categoryData2.currentProgress)
                            sb8.append("%")
                            viewHolder.percentText.text = sb8.toString()
                        }
                        val s = categoryData2.currentTransferredSizeTxt
                        if (s == null || s.isEmpty()) {
                            // The default is written into the model as 0 bytes, lowercase, unlike
                            // the 0 Bytes default used for totalSizeTxt.
                            categoryData2.currentTransferredSizeTxt = "0 bytes"
                        }
                        // Only exactly 100 swaps the bar and percentage for doneIcon. INVISIBLE
                        // keeps their space in the layout, so the row does not shift.
                        if (categoryData2.currentProgress == 100) {
                            viewHolder.doneIcon.visibility = View.VISIBLE
                            viewHolder.percentText.visibility = View.INVISIBLE
                            viewHolder.itemProgress.visibility = View.INVISIBLE
                        } else {
                            viewHolder.doneIcon.visibility = View.GONE
                            viewHolder.percentText.visibility = View.VISIBLE
                            viewHolder.itemProgress.visibility = View.VISIBLE
                        }
                        // The format resource depends only on whether currentProgress is exactly
                        // 100: R.string.category_sent when it is, R.string.category_sending otherwise. It does not depend on
                        // totalItems.
                        if (categoryData2.totalItems.toInt() == 1) {
                            if (categoryData2.currentProgress == 100) {
                                viewHolder.infoText.text = mContext.getString(
                                    R.string.category_sent,
                                    sb7,
                                    categoryData2.currentTransferredSizeTxt,
                                    categoryData2.totalSizeTxt
                                )
                            } else {
                                viewHolder.infoText.text = mContext.getString(
                                    R.string.category_sending,
                                    sb7,
                                    categoryData2.currentTransferredSizeTxt,
                                    categoryData2.totalSizeTxt
                                )
                            }
                        } else if (categoryData2.currentProgress == 100) {
                            viewHolder.infoText.text = mContext.getString(
                                R.string.category_sent,
                                sb7,
                                categoryData2.currentTransferredSizeTxt,
                                categoryData2.totalSizeTxt
                            )
                        } else {
                            viewHolder.infoText.text = mContext.getString(
                                R.string.category_sending,
                                sb7,
                                categoryData2.currentTransferredSizeTxt,
                                categoryData2.totalSizeTxt
                            )
                        }
                    } else if (i2 == 2) {
                        // Receiving layout: same views, thresholds and defaults as the sending
                        // layout, but the info line uses the received and receiving resources.
                        val sb9 = java.lang.StringBuilder()


                        sb9.append("CategoryAdapter ")

                        sb9.append(categoryData2.currentProgress)




                        println(sb9.toString())
                        val sb10 = java.lang.StringBuilder()
                        sb10.append(categoryData2.currentTransferredItems)
                        sb10.append("/")
                        sb10.append(categoryData2.totalItems)
                        val sb11 = sb10.toString()
                        // Hides every selection control and shows the progress block, as in the
                        // sending layout.
                        viewHolder.checkBox.visibility = View.GONE
                        viewHolder.itemLayout.visibility = View.VISIBLE
                        viewHolder.checkProgress.visibility = View.GONE
                        viewHolder.statusIconB.visibility = View.GONE
                        if (CallbackDispatcher.matchesResourceString(mContext, R.string.calendar, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.call_logs, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.sms, categoryData2.categoryName) ||
                            CallbackDispatcher.matchesResourceString(mContext, R.string.contacts, categoryData2.categoryName)
                        ) {
                            viewHolder.statusIconA.visibility = View.GONE
                        } else if (categoryData2.totalSize > 0) {
                            viewHolder.statusIconA.visibility = View.VISIBLE
                        } else {
                            viewHolder.statusIconA.visibility = View.GONE
                        }
                        viewHolder.itemProgress.progress = categoryData2.currentProgress
                        // The text is capped at 100% while the bar gets the raw currentProgress.
                        if (categoryData2.currentProgress > 100) {
                            viewHolder.percentText.text = "100%"
                        } else {
                            val sb12 = java.lang.StringBuilder()
                            sb12.append(categoryData2.currentProgress)
                            sb12.append("%")
                            viewHolder.percentText.text = sb12.toString()
                        }
                        val s2 = categoryData2.currentTransferredSizeTxt
                        if (s2 == null || s2.isEmpty()) {
                            // Writes the lowercase 0 bytes default into the model when the
                            // transferred size text is null or empty.
                            categoryData2.currentTransferredSizeTxt = "0 bytes"
                        }
                        // Exactly 100 shows doneIcon and hides the bar and percentage with
                        // INVISIBLE.
                        if (categoryData2.currentProgress == 100) {
                            viewHolder.doneIcon.visibility = View.VISIBLE
                            viewHolder.percentText.visibility = View.INVISIBLE
                            viewHolder.itemProgress.visibility = View.INVISIBLE
                        } else {
                            viewHolder.doneIcon.visibility = View.GONE
                            viewHolder.percentText.visibility = View.VISIBLE
                            viewHolder.itemProgress.visibility = View.VISIBLE
                        }
                        // The format resource depends only on whether currentProgress is exactly
                        // 100: R.string.category_received when it is, R.string.category_receiving otherwise.
                        if (categoryData2.totalItems.toInt() == 1) {
                            if (categoryData2.currentProgress == 100) {
                                viewHolder.infoText.text = mContext.getString(
                                    R.string.category_received,
                                    sb11,
                                    categoryData2.currentTransferredSizeTxt,
                                    categoryData2.totalSizeTxt
                                )
                            } else {
                                viewHolder.infoText.text = mContext.getString(
                                    R.string.category_receiving,
                                    sb11,
                                    categoryData2.currentTransferredSizeTxt,
                                    categoryData2.totalSizeTxt
                                )
                            }
                        } else if (categoryData2.currentProgress == 100) {
                            viewHolder.infoText.text = mContext.getString(
                                R.string.category_received,
                                sb11,
                                categoryData2.currentTransferredSizeTxt,
                                categoryData2.totalSizeTxt
                            )
                        } else {
                            viewHolder.infoText.text = mContext.getString(
                                R.string.category_receiving,
                                sb11,
                                categoryData2.currentTransferredSizeTxt,
                                categoryData2.totalSizeTxt
                            )
                        }
                    }
                    // Listeners are set again on every bind with this row's position and data.
                    // This replaces the ones left from the recycled view's previous row.
                    viewHolder.cardView.setOnClickListener(app.filelist.ItemClickListener(i, this, categoryData2, 1))
                    // The checkbox listener gets the holder and the row's CategoryData.
                    viewHolder.checkBox.setOnClickListener(ActionClickListener(viewHolder, categoryData2, 0))
                    // statusIconB is the load trigger shown while idle. Its listener receives only
                    // the holder, not the CategoryData.
                    viewHolder.statusIconB.setOnClickListener(CheckBoxClickListener(viewHolder, 6))
                    val isSelection3: Boolean = categoryData2.isSelection
                    val arrayList = selectedItems
                    // Keeps selectedItems in step with isSelection. A selected row is added once
                    // and an unselected one is removed, so binding a selected row twice still
                    // leaves a single entry.
                    if (isSelection3 && !arrayList.contains(categoryData2)) {
                        arrayList.add(categoryData2)
                    } else if (!categoryData2.isSelection && arrayList.contains(categoryData2)) {
                        arrayList.remove(categoryData2)
                    }
                }
            }
        }
    }

    /**
     * Every row uses the same layout. attachToRoot is false because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_category_select, viewGroup, false)
        )
    }
}
