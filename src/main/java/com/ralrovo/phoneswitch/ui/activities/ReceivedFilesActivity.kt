/*
 * Shows the data categories received from one peer device in two lists, one still to import and
 * one already received, and imports a tapped category's JSON file into the call log, contacts,
 * calendar or SMS inbox. onCreate reads the stored transfer records from TransferPrefs on an IO
 * coroutine, picks the record whose peerName equals the "key" extra, and splits the status map of
 * its first file by each entry's import flag into the two lists. onItemClick chooses a branch from
 * the file name, checks a permission, parses and inserts on IO, and then calls setImportingResult
 * on the main thread, which clears the item's import flag and saves the record back under the same
 * key. Messages take a longer path: the position and path are parked in the pending fields, a
 * confirm dialog is shown, and onActivityResult runs prepareSmsLoad and then loadSMS only for
 * request code 101 with RESULT_OK.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Telephony
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import calllogs.CallLogEntry

import app.gallery.model.CategoryData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.sms.receivers.SmsReceiver
import com.ralrovo.phoneswitch.ui.adapters.CategoryListAdapter
import com.ralrovo.phoneswitch.util.DataHelper
import com.evdadex.share.models.SMS
import com.evdadex.share.models.TransferFileData
import com.evdadex.share.util.TransferPrefs

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.transfer.model.FileItemList
import app.transfer.model.TransferDevice
import app.transfer.model.TransferRecord

/**
 * The activity is its own CategoryItemClickListener, so taps in both lists arrive at onItemClick
 * with the item's adapter position and file path.
 */
class ReceivedFilesActivity : BasePermissionActivity(), CategoryListAdapter.CategoryItemClickListener {
    private lateinit var cv_import: CardView
    private lateinit var cv_received: CardView
    private lateinit var rv_category_import: RecyclerView
    private lateinit var rv_category_received: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var tv_import_required: TextView
    private lateinit var tv_successfully_required: TextView
    /**
     * Both adapters are null when the "key" extra is missing, so the lists then stay without an
     * adapter and taps cannot reach onItemClick.
     */
    private var importAdapter: CategoryListAdapter? = null
    private var receivedAdapter: CategoryListAdapter? = null
    /**
     * Backing lists of the two adapters; importItems holds the entries whose import flag was true
     * at load time, and receivedItems holds the rest.
     */
    private var importItems: ArrayList<CategoryData>? = null
    private var receivedItems: ArrayList<CategoryData>? = null
    /**
     * Every device record read from TransferPrefs; it is only scanned for the one whose peerName
     * matches transferKey.
     */
    private var transferRecords: ArrayList<TransferDevice>? = null
    /**
     * Value of the "key" extra. It is matched against peerName, used as the key into transferMap,
     * and used as the TransferPrefs key when the record is saved.
     */
    private var transferKey: String? = null
    /**
     * Files recorded for transferKey in the matched record; only element 0 is read, both here and
     * in setImportingResult.
     */
    private var transferFiles: ArrayList<TransferFileData>? = null
    /**
     * Not read by this class itself; it is only passed on to both adapters.
     */
    private var fromTransferHistory = false
    /**
     * Matched record; setImportingResult changes it in place and writes it back as a whole, so it
     * must be set before any import can report success.
     */
    private var selectedRecord: TransferDevice? = null
    /**
     * When true the received card stays hidden even if it has items, so only the pending imports
     * are listed.
     */
    private var fromPendingImport = false
    /**
     * Package that held the SMS role when a Messages item was tapped; it is read before any role
     * change so the pre-Q request in loadSMS can name it.
     */
    private var defaultSmsPackage: String? = null
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it after it has been
     * created.
     */
    private var smsDialog: android.app.AlertDialog? = null
    /**
     * Set on each Messages tap and cleared at the start of loadSMS, which makes it a one-shot
     * guard for onActivityResult.
     */
    var pendingSmsFilePath: String? = null
    /**
     * pendingSmsPosition and pendingSmsFilePath carry the clicked position and file path across the
     * default-SMS request, since the import only starts in onActivityResult.
     */
    var pendingSmsPosition: Int = DEFAULT_POSITION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_received_files)
        cv_import = findViewById(R.id.importCard)
        cv_received = findViewById(R.id.receivedCard)
        rv_category_import = findViewById(R.id.importRecyclerView)
        rv_category_received = findViewById(R.id.receivedRecyclerView)
        toolbar = findViewById(R.id.toolbar)
        tv_import_required = findViewById(R.id.importRequiredText)
        tv_successfully_required = findViewById(R.id.successfullyRequiredText)
        setSupportActionBar(toolbar)
        // Intent extras: "key" picks the peer, and the two booleans only affect the adapters and
        // the visibility of the received card.
        transferKey = intent.getStringExtra("key")
        fromTransferHistory = intent.getBooleanExtra("fromTransferHistory", false)
        fromPendingImport = intent.getBooleanExtra("isFromPendingImport", false)
        importItems = ArrayList()
        receivedItems = ArrayList()
        // The adapters wrap the same ArrayList instances that are filled later on the main thread.
        // Filling those lists and then calling notifyDataSetChanged on the main thread is enough;
        // the lists are never replaced.
        importAdapter = transferKey?.let {
            CategoryListAdapter(this, it, importItems!!, this, fromTransferHistory)
        }
        receivedAdapter = transferKey?.let {
            CategoryListAdapter(this, it, receivedItems!!, this, fromTransferHistory)
        }
        rv_category_import.layoutManager = LinearLayoutManager(this)
        rv_category_import.adapter = importAdapter
        rv_category_received.layoutManager = LinearLayoutManager(this)
        rv_category_received.adapter = receivedAdapter

        // Loads on IO into local lists and hands them to the adapter lists only inside
        // withContext(Main), so the adapters never see a half-filled list during a layout pass.
        CoroutineScope(Dispatchers.IO).launch {
            val loadedImport = ArrayList<CategoryData>()
            val loadedReceived = ArrayList<CategoryData>()
            if (transferKey != null) {
                // The unchecked cast relies on getDeviceTransferInfoList returning an ArrayList of
                // TransferDevice or null; any other list type would throw a ClassCastException
                // here.
                @Suppress("UNCHECKED_CAST")
                transferRecords = TransferPrefs.getDeviceTransferInfoList() as ArrayList<TransferDevice>?
                if (transferRecords != null && transferRecords!!.size > 0) {
                    transferRecords?.let {
                        // The loop does not stop at the first match, so with several records for
                        // the same peer the last one becomes selectedRecord, while the categories
                        // of every match are added.
                        for (i in it) {
                            if (i.peerName == transferKey) {
                                selectedRecord = i
                                transferFiles = i.transferMap.get(transferKey)
                                if (transferFiles != null && transferFiles!!.size > 0) {
                                    // Only the first TransferFileData's transferList feeds the
                                    // lists; any later files recorded for the key are not shown.
                                    val status = transferFiles!![0].transferList
                                    status?.let { map ->
                                        for (key in map.keys) {
                                            val transferStatus = map[key]
                                            if (transferStatus != null) {
                                                // Example: a map of {Contacts: import=true, Photos:
                                                // import=false} puts Contacts in the import list and
                                                // Photos in the received list. The map's value
                                                // objects themselves are added, so the list items
                                                // share state with selectedRecord.
                                                if (transferStatus.import) {
                                                    loadedImport.add(transferStatus)
                                                } else {
                                                    loadedReceived.add(transferStatus)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No stored records, or no key: both lists are emptied, and the main-thread
                    // block below then hides both cards.
                    importItems?.clear()
                    receivedItems?.clear()
                }
            } else {
                importItems?.clear()
                receivedItems?.clear()
            }

            withContext(Dispatchers.Main) {
                importItems?.addAll(loadedImport)
                receivedItems?.addAll(loadedReceived)
                // An empty list hides both its card and its header text; a list with items is
                // refreshed through notifyDataSetChanged because its adapter was built on this
                // same instance.
                if (importItems?.size == 0) {
                    cv_import.visibility = View.GONE
                    tv_import_required.visibility = View.GONE
                } else {
                    tv_import_required.visibility = View.VISIBLE
                    importAdapter?.notifyDataSetChanged()
                }
                if (receivedItems?.size == 0) {
                    cv_received.visibility = View.GONE
                    tv_successfully_required.visibility = View.GONE
                } else {
                    // The received header is never set to VISIBLE here, so in this branch it keeps
                    // the visibility it had in the layout.
                    if (fromPendingImport) {
                        cv_received.visibility = View.GONE
                        tv_successfully_required.visibility = View.GONE
                    } else {
                        receivedAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toolbar home finishes the activity; the item is still passed on to super afterwards.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the main thread after each import. index is the adapter position in importItems, and
     * a false result changes nothing, so a failed import leaves the item pending.
     */
    private fun setImportingResult(index: Int, result: Boolean) {
        // Returns only when both are null; with just one of them null the safe calls below simply
        // do nothing.
        if (selectedRecord == null && transferKey == null) return
        // The same first TransferFileData that onCreate read the categories from, reached through
        // the saved record rather than through transferFiles.
        val transferFile = selectedRecord?.transferMap?.get(transferKey)?.get(0)
        if (result) {
            // An empty import list means there is nothing to mark, which guards the get(index)
            // below.
            if (importItems?.size!! == 0) return
            val item = importItems?.get(index)
            // The item is not removed from the list; it only loses its import flag, and the
            // adapter is refreshed to redraw it.
            item?.import = false
            importAdapter?.notifyDataSetChanged()
            var isPending = false
            // Example: three items, two already imported; importing the third leaves none with
            // import=true, so isPending stays false and the file is marked as fully imported.
            importItems?.forEach {
                if (it.import) isPending = true
            }
            // Set before the save below, so the stored record leaves the pending imports.
            if (!isPending) transferFile?.isImportData = true

            // Looks the status entry up by the item's categoryName as the map key and clears its
            // flag as well, so the saved map records the import.
            val transferStatus = transferFile?.transferList?.get(item?.categoryName)
            transferStatus?.import = false
            // The old object is deleted before the whole changed record is saved under the same
            // transferKey.
            TransferPrefs.deleteObject(transferKey)
            TransferPrefs.saveObject(selectedRecord, transferKey)
        }
    }

    /**
     * key is the path of the received file; a null key is ignored.
     */
    override fun onItemClick(position: Int, key: String?) {
        if (key == null) return
        // The exports are named <Category><time>.json, so the branch is chosen by the file name.
        val type = File(key).name
        if (type.startsWith("CallLogs")) {
            // Below API 23, permissions are granted at install time, so the else branch imports
            // without a runtime check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only WRITE_CALL_LOG decides here, although the request below asks for
                // READ_CALL_LOG as well.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The progress dialog is dismissed on the main thread once the IO block
                    // returns, whatever its result.
                    showProgressDialog()
                    // The outer coroutine runs on Main so that dismissDialog, setImportingResult
                    // and the Toast all touch views from the UI thread, while withContext moves
                    // the file and provider work to IO.
                    GlobalScope.launch(Dispatchers.Main) {
                        val isSuccess = withContext(Dispatchers.IO) {
                            Log.e("TASK", "Started background task")
                            // Any exception, such as a missing file, malformed JSON or a provider
                            // error, yields false. Rows inserted before the failure stay in the
                            // call log, and the user still sees "No file found".
                            try {
                                val file = File(key)
                                val fileReader = FileReader(file)
                                val bufferedReader = BufferedReader(fileReader)
                                val sb = StringBuilder()
                                var line: String?
                                while (bufferedReader.readLine().also { line = it } != null) {
                                    sb.append(line).append("\n")
                                }
                                bufferedReader.close()
                                val json = sb.toString()
                                val listType = object : TypeToken<List<CallLogEntry>>() {}.type
                                // The file is expected to be a JSON array of CallLogEntry. Each
                                // entry's number, name and date are handed to
                                // DataHelper.addCallLogEntry one by one.
                                val log = Gson().fromJson<List<CallLogEntry>>(json, listType)
                                for (i in log.indices) {
                                    DataHelper.addCallLogEntry(
                                        contentResolver,
                                        log[i].number,
                                        log[i].name,
                                        log[i].date,
                                        this@ReceivedFilesActivity
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return@withContext false
                            }
                            // Runs on the IO thread, so it only keeps the progress dialog up one
                            // second longer and does not block the UI.
                            Thread.sleep(1000)
                            return@withContext true
                        }
                        dismissDialog()
                        if (!isSuccess) {
                            // A false result leaves the item pending, so it can be tapped again.
                            setImportingResult(position, false)
                            Toast.makeText(this@ReceivedFilesActivity, "No file found", Toast.LENGTH_SHORT).show()
                        } else {
                            setImportingResult(position, true)
                            Toast.makeText(this@ReceivedFilesActivity, "Importing call logs successfully", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Request code 100 is shared by every branch. No import starts from this call
                    // itself.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG),
                        100
                    )
                }
            } else {
                // Pre-API-23 path with the same read, parse and insert steps as the branch above.
                showProgressDialog()
                GlobalScope.launch(Dispatchers.Main) {
                    val isSuccess = withContext(Dispatchers.IO) {
                        Log.e("TASK", "Started background task")
                        try {
                            val file = File(key)
                            val fileReader = FileReader(file)
                            val bufferedReader = BufferedReader(fileReader)
                            val sb = StringBuilder()
                            var line: String?
                            while (bufferedReader.readLine().also { line = it } != null) {
                                sb.append(line).append("\n")
                            }
                            bufferedReader.close()
                            val json = sb.toString()
                            val listType = object : TypeToken<List<CallLogEntry>>() {}.type
                            val log = Gson().fromJson<List<CallLogEntry>>(json, listType)
                            for (i in log.indices) {
                                DataHelper.addCallLogEntry(
                                    contentResolver,
                                    log[i].number,
                                    log[i].name,
                                    log[i].date,
                                    this@ReceivedFilesActivity
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@withContext false
                        }
                        Thread.sleep(1000)
                        return@withContext true
                    }
                    dismissDialog()
                    if (!isSuccess) {
                        setImportingResult(position, false)
                        Toast.makeText(this@ReceivedFilesActivity, "No file found", Toast.LENGTH_SHORT).show()
                    } else {
                        setImportingResult(position, true)
                        Toast.makeText(this@ReceivedFilesActivity, "Importing call logs successfully", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (type.startsWith("Contacts")) {
            // Same structure as the call-log branch: WRITE_CONTACTS decides, and READ_CONTACTS is
            // requested with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                ) {
                    showProgressDialog()
                    GlobalScope.launch(Dispatchers.Main) {
                        val isSuccess = withContext(Dispatchers.IO) {
                            Log.e("TASK", "Started background task")
                            try {
                                val file = File(key)
                                val fileReader = FileReader(file)
                                val bufferedReader = BufferedReader(fileReader)
                                val stringBuilder = StringBuilder()
                                var line: String?
                                while (bufferedReader.readLine().also { line = it } != null) {
                                    stringBuilder.append(line).append("\n")
                                }
                                bufferedReader.close()
                                val jsonData = stringBuilder.toString()
                                val gson = Gson()
                                // The contacts file is a single JSON object parsed as
                                // FileItemList. The name and path of each of its items are passed
                                // to DataHelper.addContact.
                                val itemList = gson.fromJson(jsonData, FileItemList::class.java)
                                for (i in itemList.items.indices) {
                                    val item = itemList.items[i]
                                    DataHelper.addContact(
                                        contentResolver,
                                        item.name,
                                        item.path
                                    )
                                }
                            } catch (e: Exception) {
                                // The exception is logged under the class name before the stack
                                // trace; this branch has no extra one-second wait.
                                Log.e("ReceivedFilesActivity", e.toString())

                                e.printStackTrace()
                                return@withContext false
                            }
                            return@withContext true
                        }
                        dismissDialog()
                        if (!isSuccess) {
                            setImportingResult(position, false)
                            // Unlike the call-log branch, the messages here come from string
                            // resources.
                            Toast.makeText(this@ReceivedFilesActivity, getString(R.string.no_file_found), Toast.LENGTH_SHORT).show()
                        } else {
                            setImportingResult(position, true)
                            Toast.makeText(this@ReceivedFilesActivity, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                        ), 100
                    )
                }
            } else {
                // Pre-API-23 copy of the contacts import, with no runtime permission check.
                showProgressDialog()
                GlobalScope.launch(Dispatchers.Main) {
                    val isSuccess = withContext(Dispatchers.IO) {
                        Log.e("TASK", "Started background task")
                        try {
                            val file = File(key)
                            val fileReader = FileReader(file)
                            val bufferedReader = BufferedReader(fileReader)
                            val stringBuilder = StringBuilder()
                            var line: String?
                            while (bufferedReader.readLine().also { line = it } != null) {
                                stringBuilder.append(line).append("\n")
                            }
                            bufferedReader.close()
                            val jsonData = stringBuilder.toString()
                            val gson = Gson()
                            val itemList = gson.fromJson(jsonData, FileItemList::class.java)
                            for (i in itemList.items.indices) {
                                val item = itemList.items[i]
                                DataHelper.addContact(
                                    contentResolver,
                                    item.name,
                                    item.path
                                )
                            }
                        } catch (e: Exception) {
                            Log.e("ReceivedFilesActivity", e.toString())

                            e.printStackTrace()
                            return@withContext false
                        }
                        return@withContext true
                    }
                    dismissDialog()
                    if (!isSuccess) {
                        setImportingResult(position, false)
                        Toast.makeText(this@ReceivedFilesActivity, getString(R.string.no_file_found), Toast.LENGTH_SHORT).show()
                    } else {
                        setImportingResult(position, true)
                        Toast.makeText(this@ReceivedFilesActivity, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (type.startsWith("Messages")) {
            // The position and path are stored before any permission or dialog step, because the
            // import itself starts later from onActivityResult rather than from this call.
            pendingSmsPosition = position
            pendingSmsFilePath = key
            // Read before the confirm dialog so the package that was the default at tap time is
            // kept, even if the role changes in between.
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only READ_SMS is checked. Once it is granted, a confirm dialog with a
                // DefaultSmsRoleHandler is shown instead of importing directly.
                if (ContextCompat.checkSelfPermission(this@ReceivedFilesActivity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                ) {
                    showResourceConfirmDialog(
                        com.ralrovo.phoneswitch.R.string.define_as_msg_dialogue,
                        com.ralrovo.phoneswitch.R.string.define_as_msg_dialogue_msg,
                        com.ralrovo.phoneswitch.R.string.confirm,
                        DefaultSmsRoleHandler(this@ReceivedFilesActivity)
                    )
                } else {
                    // Without READ_SMS only the permission is requested; the pending fields stay
                    // set for a later tap or result.
                    ActivityCompat.requestPermissions(
                        this@ReceivedFilesActivity,
                        arrayOf(
                            Manifest.permission.READ_SMS
                        ), 100
                    )
                }
            } else {
                showResourceConfirmDialog(
                    com.ralrovo.phoneswitch.R.string.define_as_msg_dialogue,
                    com.ralrovo.phoneswitch.R.string.define_as_msg_dialogue_msg,
                    com.ralrovo.phoneswitch.R.string.confirm,
                    DefaultSmsRoleHandler(this@ReceivedFilesActivity)
                )
            }
        } else if (type.startsWith("Calendar")) {
            // Same permission pattern as the other branches, with WRITE_CALENDAR deciding and
            // READ_CALENDAR requested alongside it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                ) {
                    showProgressDialog()
                    GlobalScope.launch(Dispatchers.Main) {
                        val isSuccess = withContext(Dispatchers.IO) {
                            Log.e("TASK", "Started background task")
                            // The File is created outside the try, but the FileReader that can
                            // throw is inside it, so a missing file still yields false.
                            val file = File(key)

                            try {
                                val fileReader = FileReader(file)
                                val bufferedReader = BufferedReader(fileReader)
                                val sb = StringBuilder()
                                var line: String?
                                while (bufferedReader.readLine().also { line = it } != null) {
                                    sb.append(line).append("\n")
                                }
                                bufferedReader.close()
                                val json = sb.toString()
                                val TAG = "MainActivity"
                                // Logs the whole calendar JSON at debug level under the tag
                                // "MainActivity".
                                Log.d(TAG, json)
                                // The calendar export is parsed as a list of TransferRecord, whose
                                // fields are mapped onto event columns one by one in the loop
                                // below.
                                val listType = object : TypeToken<List<TransferRecord?>?>() {}.type
                                val transferRecords = Gson().fromJson<List<TransferRecord>>(json, listType)
                                for (i in transferRecords.indices) {

                                    val values = ContentValues()
                                    // Mapping per event: size to DTSTART, end to DTEND, path to
                                    // TITLE, type to DESCRIPTION, name to CALENDAR_ID and checksum
                                    // to RRULE. The time zone is always the device default, not a
                                    // value from the file.
                                    values.put(CalendarContract.Events.DTSTART, transferRecords[i].size)
                                    values.put(CalendarContract.Events.DTEND, transferRecords[i].end)
                                    values.put(CalendarContract.Events.TITLE, transferRecords[i].path)
                                    values.put(CalendarContract.Events.DESCRIPTION, transferRecords[i].type)
                                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                                    values.put(CalendarContract.Events.CALENDAR_ID, transferRecords[i].name)
                                    values.put(CalendarContract.Events.RRULE, transferRecords[i].checksum)
                                    // DURATION is put explicitly as null, and HAS_ALARM is set to
                                    // 1 for every inserted event.
                                    values.put(CalendarContract.Events.DURATION, null as String?)
                                    values.put(CalendarContract.Events.HAS_ALARM, 1)
                                    // The returned Uri is ignored, so an insert that returns null
                                    // is not counted as a failure.
                                    contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return@withContext false
                            }
                            Thread.sleep(1000)
                            return@withContext true
                        }
                        dismissDialog()
                        if (!isSuccess) {
                            setImportingResult(position, false)

                            Toast.makeText(this@ReceivedFilesActivity, getString(R.string.no_file_found), Toast.LENGTH_SHORT).show()
                        } else {
                            setImportingResult(position, true)

                            Toast.makeText(this@ReceivedFilesActivity, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                        ), 100
                    )
                }
            } else {
                // Pre-API-23 copy of the calendar import without a runtime permission check.
                showProgressDialog()
                GlobalScope.launch(Dispatchers.Main) {
                    val isSuccess = withContext(Dispatchers.IO) {
                        Log.e("TASK", "Started background task")
                        val file = File(key)

                        try {
                            val fileReader = FileReader(file)
                            val bufferedReader = BufferedReader(fileReader)
                            val sb = StringBuilder()
                            var line: String?
                            while (bufferedReader.readLine().also { line = it } != null) {
                                sb.append(line).append("\n")
                            }
                            bufferedReader.close()
                            val json = sb.toString()
                            val TAG = "MainActivity"
                            Log.d(TAG, json)
                            val listType = object : TypeToken<List<TransferRecord?>?>() {}.type
                            val transferRecords = Gson().fromJson<List<TransferRecord>>(json, listType)
                            for (i in transferRecords.indices) {

                                val values = ContentValues()
                                values.put(CalendarContract.Events.DTSTART, transferRecords[i].size)
                                values.put(CalendarContract.Events.DTEND, transferRecords[i].end)
                                values.put(CalendarContract.Events.TITLE, transferRecords[i].path)
                                values.put(CalendarContract.Events.DESCRIPTION, transferRecords[i].type)
                                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                                values.put(CalendarContract.Events.CALENDAR_ID, transferRecords[i].name)
                                values.put(CalendarContract.Events.RRULE, transferRecords[i].checksum)
                                values.put(CalendarContract.Events.DURATION, null as String?)
                                values.put(CalendarContract.Events.HAS_ALARM, 1)
                                contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@withContext false
                        }
                        Thread.sleep(1000)
                        return@withContext true
                    }
                    dismissDialog()
                    if (!isSuccess) {
                        setImportingResult(position, false)
                        Toast.makeText(this@ReceivedFilesActivity, getString(R.string.no_file_found), Toast.LENGTH_SHORT).show()
                    } else {
                        setImportingResult(position, true)
                        Toast.makeText(this@ReceivedFilesActivity, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 is handled here; all other codes are left to super.
        if (requestCode == 101) {
            // A cancelled or refused request imports nothing and keeps the pending fields, so a
            // later 101 result with RESULT_OK can still start the import.
            if (resultCode != RESULT_OK) return
            // pendingSmsFilePath is null until a Messages item has been clicked, so a 101 result with
            // no earlier click returns here. For that reason the DEFAULT_POSITION value of
            // pendingSmsPosition never reaches setImportingResult.
            val smsFilePath = pendingSmsFilePath ?: return
            // prepareSmsLoad must run first, because loadSMS dismisses the progress dialog but
            // never shows it.
            prepareSmsLoad()
            loadSMS(pendingSmsPosition, smsFilePath)
        }
    }

    /**
     * Shows the progress dialog that loadSMS dismisses when it finishes.
     */
    fun prepareSmsLoad() {
        showProgressDialog()
    }

    /** Inserts the messages of the file at smsFilePath; the answer to the later role request does not import again. */
    fun loadSMS(smsPosition: Int, smsFilePath: String) {
            // Cleared before the 101 request made further down, so the result of that request
            // finds no path in onActivityResult and does not import twice.
            pendingSmsFilePath = null
            GlobalScope.launch(Dispatchers.Main) {
                val isSuccess = withContext(Dispatchers.IO) {
                    Log.e("TASK", "Started background task")
                    val file = File(smsFilePath)
                    try {
                        val fileReader = FileReader(file)
                        val bufferedReader = BufferedReader(fileReader)
                        val sb = StringBuilder()
                        var line: String?
                        while (bufferedReader.readLine().also { line = it } != null) {
                            sb.append(line).append("\n")
                        }
                        bufferedReader.close()
                        val json = sb.toString()
                        Log.d("MainActivity", json)
                        val listType = object : TypeToken<List<SMS>>() {}.type
                        // The file is a JSON array of SMS. Each message becomes an unread row in
                        // the inbox with its address, body and date, whatever its original
                        // direction.
                        val sms = Gson().fromJson<List<SMS>>(json, listType)
                        for (i in sms.indices) {
                            val values = ContentValues()
                            values.put(Telephony.Sms.ADDRESS, sms[i].address)
                            values.put(Telephony.Sms.BODY, sms[i].body)
                            values.put(Telephony.Sms.DATE, sms[i].date)
                            values.put(Telephony.Sms.READ, 0)
                            contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, values)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@withContext false
                    }
                    // A one-second wait on IO that keeps the progress dialog up a little longer.
                    Thread.sleep(1000)
                    return@withContext true
                }
                dismissDialog()
                // Enables SmsReceiver after the inserts, without killing the app. Any failure is
                // only printed.
                try {
                    packageManager.setComponentEnabledSetting(
                        ComponentName(this@ReceivedFilesActivity, SmsReceiver::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Ask for the default SMS app to be changed again after the import
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val roleManager = getSystemService(RoleManager::class.java) as RoleManager
                    if (!roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                        // Both requests use code 101, and because pendingSmsFilePath is already
                        // null, their result returns early in onActivityResult.
                        val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS)
                        kotlinx.coroutines.rx2.c_2.y()
                        @Suppress("DEPRECATION")
                        startActivityForResult(intent, 101)
                    }
                } else {
                    val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPackage)
                    kotlinx.coroutines.rx2.c_2.y()
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, 101)
                }
                // The result is recorded after the role request has been launched, and it does not
                // depend on whether that request succeeds.
                if (!isSuccess) {
                    setImportingResult(smsPosition, false)
                    Toast.makeText(this@ReceivedFilesActivity, getString(R.string.no_file_found), Toast.LENGTH_SHORT).show()
                } else {
                    setImportingResult(smsPosition, true)
                    Toast.makeText(this@ReceivedFilesActivity, getString(R.string.import_success), Toast.LENGTH_SHORT).show()
                    // The help dialog is shown after each successful SMS import until the "don't
                    // show again" box has been checked.
                    if (!getSharedPreferences("prefs_local_share", MODE_PRIVATE).getBoolean("PREF_SMS_DIALER_DIALOG", false)) {
                        val builder = AlertDialog.Builder(this@ReceivedFilesActivity)
                        val view = LayoutInflater.from(this@ReceivedFilesActivity).inflate(R.layout.dialog_sms_default, null, false)
                        builder.setView(view)
                        val dontShowAgain = view.findViewById<View>(R.id.cb_dont_show) as CheckBox
                        val titleText = view.findViewById<View>(R.id.txt_sms_title) as TextView
                        val messageText = view.findViewById<View>(R.id.txt_sms_message) as TextView
                        val positiveButton = view.findViewById<View>(R.id.btn_sms_ok) as Button
                        val negativeButton = view.findViewById<View>(R.id.btn_sms_close) as Button
                        titleText.text = getString(R.string.sms_dialog_title)
                        messageText.text = getString(R.string.sms_dialog_message)
                        positiveButton.text = getString(R.string.sms_dialog_ok)
                        negativeButton.text = getString(R.string.sms_dialog_close)
                        // The preference is written on every toggle, so checking and then
                        // unchecking the box stores false again.
                        dontShowAgain.setOnCheckedChangeListener { _, isChecked ->
                            getSharedPreferences("prefs_local_share", MODE_PRIVATE).edit()
                                .putBoolean("PREF_SMS_DIALER_DIALOG", isChecked).apply()
                        }
                        // Both buttons only dismiss the dialog. The listeners read smsDialog when
                        // clicked, so it can be assigned after they are set.
                        positiveButton.setOnClickListener { smsDialog?.dismiss() }
                        negativeButton.setOnClickListener { smsDialog?.dismiss() }
                        smsDialog = builder.create()
                        // Back presses and outside touches cannot close it; only the two buttons
                        // can.
                        smsDialog?.setCancelable(false)
                        smsDialog?.setCanceledOnTouchOutside(false)
                        smsDialog?.show()
                    }
                }
            }
    }

    /**
     * Enables SmsReceiver again on every resume, without killing the app; any exception is only
     * printed.
     */
    override fun onResume() {
        super.onResume()
        // Keep the SMS receiver enabled
        try {
            val receiver = ComponentName(this, SmsReceiver::class.java)
            packageManager.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) { e.printStackTrace() }
    }

    companion object {
        /**
         * Starting value for pendingSmsPosition before any Messages item has been clicked.
         */
        const val DEFAULT_POSITION = 0
    }
}
