/*
 * Exercises SendActivity's category list for choosing what to copy. setUp makes RxJava's IO work
 * run inline, grants access, resets the static state in FetchData and DataHelper, and places
 * files, a contact, two messages, a call, an event and two installed apps on the shadow phone. The
 * tests load categories through their row icons, then read sizes from DataHelper.fileMap and
 * selectedSize, tick rows, open the folder, file and app lists, and share to SenderDeviceActivity.
 * FetchData and DataHelper keep their values across tests, so setUp must clear them before the
 * first open(). tearDown drains the looper before the Rx hook is reset.
 */
package com.ralrovo.phoneswitch.clone

import android.app.Application
import android.os.Looper
import android.provider.CallLog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.PayloadSigner
import app.dispatch.TransferManager
import com.evdadex.share.activity.SenderDeviceActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter
import com.ralrovo.phoneswitch.ui.fragments.AppListFragment
import com.ralrovo.phoneswitch.ui.fragments.FileFragment
import com.ralrovo.phoneswitch.ui.fragments.FolderListFragment
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FetchData
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import testing.Phone
import testing.PlacedFiles

/** SendActivity in mode 0: choose what to copy, look inside a category, share. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CloneSendTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // With the trampoline scheduler, IO work runs on the calling thread, so a load has
        // finished by the time the click and idle() return.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        allowAllFiles(app)
        shadowOf(app).grantPermissions(*BaseActivity.ALL_PERMISSIONS)
        FetchData.cloneFolder.mkdirs()
        // Each static "<name>Loading" flag is set to false by reflection, so no category looks
        // already busy from an earlier test. A flag missing from FetchData throws here.
        for (flag in listOf("images", "videos", "audio", "documents", "files", "apps", "contacts", "sms", "callLogs", "calendar", "hidden")) {
            FetchData::class.java.getField(flag + "Loading").setBoolean(null, false)
        }
        FetchData.resetData()
        FetchData.categories.clear()
        FetchData.totalSize = 0
        DataHelper.selectedSize = 0
        DataHelper.countData.value = 0
        // Sizes in bytes: Camera holds 1000 + 2000, Screens holds 500 and Movies holds 4000.
        PlacedFiles.sized("Camera", "a.jpg", 1000)
        PlacedFiles.sized("Camera", "b.jpg", 2000)
        PlacedFiles.sized("Screens", "c.png", 500)
        PlacedFiles.sized("Movies", "m.mp4", 4000)
        Phone.contact(1, "Ann", "+100")
        Phone.add("sms", "address", "+100", "body", "hello", "read", 1, "date", 1_700_000_000_000L, "type", 1)
        Phone.add("sms", "address", "+200", "body", "bye", "read", 1, "date", 1_700_000_000_000L, "type", 2)
        Phone.add("calls", "number", "+100", "type", CallLog.Calls.INCOMING_TYPE, "date", 1_700_000_000_000L, "duration", 30)
        Phone.add("events", "calendar_id", 1, "title", "Dentist", "description", "checkup", "dtstart", 1_700_000_000_000L,
            "dtend", 1_700_003_600_000L, "eventLocation", "Town", "allDay", 0)
        // Their sizes, 3000 and 5000, make up the 8000 expected for Apps. The later app test finds
        // maps in the default tab and game only under Downloaded.
        Phone.installApp(File(app.cacheDir, "com.example.game.apk").apply { writeBytes(ByteArray(3000)) }, false)
        Phone.installApp(File(app.cacheDir, "com.example.maps.apk").apply { writeBytes(ByteArray(5000)) }, true)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.sourceDir = "/none.apk"
    }

    @After
    fun tearDown() {
        idle()
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): SendActivity = Robolectric.buildActivity(SendActivity::class.java).setup().get().also { idle() }

    /**
     * indexOf gives -1 for an unknown key, and then no holder is found and the cast fails. The 400
     * × 4000 layout is large enough for every row to get a holder.
     */
    private fun row(activity: SendActivity, key: String): CategoryAdapter.CategoryViewHolder {
        val recycler = activity.findViewById<RecyclerView>(R.id.categoryRecycler)
        val position = (recycler.adapter as CategoryAdapter).categoryKeys.indexOf(key)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 400, 4000)
        return recycler.findViewHolderForAdapterPosition(position) as CategoryAdapter.CategoryViewHolder
    }

    /** Taps a row's load icon, waits for the load, and returns the row again. */
    private fun load(activity: SendActivity, key: String): CategoryAdapter.CategoryViewHolder {
        // The row is looked up again after the load, because the holder at that position can
        // change once the adapter updates.
        row(activity, key).statusIconB.performClick()
        idle()
        return row(activity, key)
    }

    private fun text(activity: SendActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun everyCategoryIsCountedFromItsSourceAndTickingOneUpdatesTheTotals() {
        // Placed before open() so that the Documents count taken at start includes it.
        PlacedFiles.sized("Docs", "r.pdf", 66)
        val activity = open()
        for (key in listOf("Contacts", "SMS", "Call Logs", "Calendar", "Apps")) load(activity, key)

        // 1000 + 2000 + 500 = 3500 bytes, and 3500 / 1024 ≈ 3.42 KB; for Videos, 4000 / 1024 ≈
        // 3.91 KB.
        assertEquals("3/3 items · 3.42 KB", row(activity, "Images").infoText.text.toString())
        assertEquals("1/1 item · 3.91 KB", row(activity, "Videos").infoText.text.toString())
        val apps = DataHelper.fileMap["Apps"]!!
        assertEquals(8000L, apps.totalSize)
        for (key in listOf("Contacts", "SMS", "Call Logs", "Calendar")) {
            val category = DataHelper.fileMap[key]!!
            val export = File(category.folderList!![0].fileDataList!![0].filePath!!)
            // Each exported category's total is the length of its single export file, and loading
            // ticks it.
            assertEquals(key, export.length(), category.totalSize)
            assertTrue(key, row(activity, key).checkBox.isChecked)
        }
        val events = File(DataHelper.fileMap["Calendar"]!!.folderList!![0].fileDataList!![0].filePath!!).readText()
        // The calendar export must carry the event's dtend as its end.
        assertTrue(events, events.contains("\"end\":1700003600000")) // the event's end goes with it
        val everything = DataHelper.fileMap.values.sumOf { it.totalSize }
        // Once everything is loaded, every category is ticked, so the selection equals the sum of
        // all totals.
        assertEquals(everything, DataHelper.selectedSize)

        row(activity, "Videos").checkBox.performClick()
        idle()
        // the documents found at the start are the ones a tap unticks
        row(activity, "Documents").checkBox.performClick()
        idle()

        // Unticking Videos removes 4000 bytes and unticking Documents removes 66, while the
        // Documents total itself is unchanged.
        assertEquals(everything - 4000 - 66, DataHelper.selectedSize)
        assertEquals(66L, DataHelper.fileMap["Documents"]!!.totalSize)
        assertTrue(!row(activity, "Videos").checkBox.isChecked)
        // The title shows the selected size in FileUtils.formatFileSize's format.
        assertEquals(com.evdadex.share.util.FileUtils.formatFileSize(everything - 4000 - 66), text(activity, R.id.tvCategoryTitle))
        assertEquals("0 Sec", text(activity, R.id.tvCategoryItemCount))
    }

    @Test
    fun callLogsLoadFirstOnAPhoneWithNoCloneFolderYet() {
        // Call Logs must still load and tick when the clone folder has to be made from nothing.
        FetchData.cloneFolder.deleteRecursively()
        assertTrue(load(open(), "Call Logs").checkBox.isChecked)
    }

    @Test
    fun insideACategoryFoldersFilesAndAppsAreSelectedOneByOne() {
        val activity = open()
        row(activity, "Images").cardView.performClick()
        idle()
        val folders = activity.supportFragmentManager.fragments.filterIsInstance<FolderListFragment>().single()
        // Only image folders are listed; Movies holds a video, so it is not among them.
        assertEquals(listOf("Camera", "Screens"), folders.folderList.map { it.folderName })

        // Untick the Screens folder: its 500 bytes leave the selection.
        folders.rv_folder.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.confirm_action_check).performClick()
        idle()
        // Camera's 1000 + 2000 and the 4000-byte video stay selected: 7000 in all.
        assertEquals(3000L + 4000, DataHelper.selectedSize)

        // Open Camera and untick one photo.
        folders.rv_folder.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.folderCard).performClick()
        idle()
        val files = activity.supportFragmentManager.fragments.filterIsInstance<FileFragment>().single()
        assertEquals(listOf("a.jpg", "b.jpg"), files.fileList.map { it.fileName2 })
        val grid = activity.findViewById<RecyclerView>(R.id.rv)
        assertTrue(grid.layoutManager is androidx.recyclerview.widget.GridLayoutManager)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkbox).performClick()
        idle()
        // Unticking a.jpg removes its 1000 bytes, leaving 2000 + 4000.
        assertEquals(2000L + 4000, DataHelper.selectedSize)

        // The first back leaves the file list and the second leaves the folder list, returning to
        // the categories.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        load(activity, "Apps").cardView.performClick()
        idle()
        val appList = activity.supportFragmentManager.fragments.filterIsInstance<AppListFragment>().single()
        // Only the packages installed in setUp are compared; the filter drops every other package.
        assertEquals(listOf("com.example.maps"), appList.visibleItems.map { it.packageName }.filter { it!!.startsWith("com.example") })
        // each row shows its app's name; each tab counts its selected (on loading, all) apps
        val appRows = activity.findViewById<RecyclerView>(R.id.appsRecyclerView)
        appRows.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        appRows.layout(0, 0, 400, 4000)
        val maps = appList.visibleItems.indexOfFirst { it.packageName == "com.example.maps" }
        assertEquals("com.example.maps", appRows.findViewHolderForAdapterPosition(maps)!!.itemView.findViewById<TextView>(R.id.app_name_text).text.toString())
        // Each tab label carries the size of its list, and loading selects every app.
        assertEquals("System (${appList.systemItems.size})", appList.systemTab.text.toString())
        assertEquals("Downloaded (${appList.downloadedItems.size})", appList.downloadedTab.text.toString())
        activity.findViewById<View>(R.id.btnDownloaded).performClick()
        idle()
        assertEquals(listOf("com.example.game"), appList.visibleItems.map { it.packageName }.filter { it!!.startsWith("com.example") })
    }

    @Test
    fun shareBuildsTheTransferListAndOpensTheSenderForAnAndroidPeer() {
        val activity = open()
        // With Videos and Images unticked and nothing else loaded, share shows the no-files toast
        // instead of the sheet.
        row(activity, "Videos").checkBox.performClick()
        row(activity, "Images").checkBox.performClick()
        idle()
        activity.findViewById<View>(R.id.txt_share).performClick()
        idle()
        assertEquals(activity.getString(R.string.no_files_selected_desc), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Re-ticking Images gives share something to send.
        row(activity, "Images").checkBox.performClick()
        idle()

        activity.findViewById<View>(R.id.txt_share).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Choosing Android starts the sender and sets PayloadSigner's sender prefix.
        sheet.findViewById<TextView>(R.id.chooserAndroid)!!.performClick()

        assertEquals(SenderDeviceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("ANDROID_SENDER", PayloadSigner.prefix)
        val sent = TransferManager.instance.fileListLiveData.value!!
        // The paths are sorted because the list's order is not relied on; each one is resolved
        // against Phone.storage.
        assertEquals(listOf("Camera/a.jpg", "Camera/b.jpg", "Screens/c.png").map { File(Phone.storage, it).path }, sent.map { it.path }.sorted())
        assertEquals(3500L, sent[0].lastModified)
    }
}
