/*
 * Runs the category loaders on the calling thread against the test phone's contacts and installed
 * apps. It then checks the files, sizes, selection and loading flags they leave in the static
 * FetchData and DataHelper state. Because that state outlives a test, reset zeroes it before each
 * one, and deliver drains the main looper after. Each test runs the loader first and the follow-up
 * runnable second; its assertions depend on that order.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import android.os.Looper
import app.gallery.model.CategoryData
import app.transfer.model.FileItemList
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import testing.Phone
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class CategoryLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // The totals, selection and category list are static and shared across tests, so each is
        // cleared before every test.
        FetchData.resetData()
        FetchData.categories.clear()
        FetchData.totalSize = 0
        DataHelper.selectedSize = 0
    }

    /** Posted LiveData values must be delivered before the test ends, or later posts are dropped. */
    @After
    fun deliver() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun contactsGoIntoOneExportFileThatTheCategoryCountsAndSelects() {
        Phone.contact(1, "Ann", "+100")
        Phone.contact(2, "Bob", "+200")
        val contacts = CategoryData(categoryName = "Contacts")
        // The loading flag is raised as a caller would raise it before starting; the run must
        // lower it and set contactsLoaded.
        FetchData.contactsLoading = true

        CategoryLoader(context, contacts, 0).run()
        // The loader writes the export file; the second runnable then fills in the totals and
        // selection the assertions read.
        CategoryDataRunnable(contacts, 1).run()

        // The export file is the first entry of the first folder. Its JSON holds each contact's
        // name and number as an item's name and path, in insertion order.
        val export = File(contacts.folderList!![0].fileDataList!![0].filePath!!)
        val items = Gson().fromJson(export.readText(), FileItemList::class.java).items
        assertEquals(listOf("Ann" to "+100", "Bob" to "+200"), items.map { it.name to it.path })
        assertTrue(export.name.startsWith("Contacts"))
        assertEquals(export.length(), contacts.totalSize)
        // The single export file counts as one selected item, and both the category total and the
        // global selected size equal its length.
        assertEquals(1L, contacts.selectedItems)
        assertEquals(export.length(), DataHelper.selectedSize)
        assertFalse(FetchData.contactsLoading)
        assertTrue(FetchData.contactsLoaded)
    }

    @Test
    fun appsAreListedWithTheirApkSizeAndTheEstimatedTimeFollowsTheTotal() {
        val bigApk = File(context.cacheDir, "com.example.maps.apk")
        // setLength makes a 5 GiB sparse file without writing its bytes, so the size is large but
        // cheap to create.
        RandomAccessFile(bigApk, "rw").use { it.setLength(5L * 1024 * 1024 * 1024) }
        // The large APK is installed as a system app and the 3000-byte game APK as a user app.
        Phone.installApp(bigApk, true)
        Phone.installApp(File(context.cacheDir, "com.example.game.apk").apply { writeBytes(ByteArray(3000)) }, false)
        // The test app itself has no APK file here, so it adds nothing.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.sourceDir = "/none.apk"
        val apps = CategoryData(categoryName = "Apps")
        FetchData.appsLoading = true

        CategoryLoader(context, apps, 2).run()
        CategoryCompletion(apps, 0).run()
        // Idling delivers the posted estimated-time value before it is read below.
        shadowOf(Looper.getMainLooper()).idle()

        val files = apps.folderList!![0].fileDataList!!.associateBy { it.packageName }
        assertEquals(true, files["com.example.maps"]!!.isSystemApps)
        assertEquals(false, files["com.example.game"]!!.isSystemApps)
        assertEquals(3000L, files["com.example.game"]!!.totalSize)
        // 5 GiB plus 3000 bytes: the test app's sourceDir was pointed at a file that does not
        // exist, so only the two placed APKs count.
        assertEquals(5L * 1024 * 1024 * 1024 + 3000, apps.totalSize)
        assertTrue(FetchData.appsLoaded)
        assertFalse(FetchData.appsLoading)
        // 5 GiB at 4 KB per millisecond: 1310 seconds.
        assertEquals("21 Min 50 Sec", DataHelper.timeData.value)
    }
}
