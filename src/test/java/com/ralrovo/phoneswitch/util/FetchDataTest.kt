package com.ralrovo.phoneswitch.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FetchDataTest {

    /** MediaStore for the test: rows per table, filtered by "column=?" or "column IN (...)". */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String?>?, sort: String?): Cursor {
            val table = rows.filterKeys { uri.path!!.contains(it) }.values.firstOrNull().orEmpty()
            val columns = projection ?: table.firstOrNull()?.keys?.toTypedArray() ?: emptyArray()
            val matched = when {
                selection == null || args == null -> table
                selection.contains(" IN (") -> table.filter { it[selection.substringBefore(" IN (").trim()] in args }
                else -> table.filter { it[selection.substringBefore("=?").trim()] == args[0] }
            }
            return MatrixCursor(columns).apply { matched.forEach { row -> addRow(columns.map { row[it] }) } }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    companion object {
        val rows = HashMap<String, List<Map<String, Any?>>>()

        fun media(bucket: String, name: String, size: Long, mime: String) = mapOf(
            "_id" to name.hashCode(), "bucket_id" to bucket, "bucket_display_name" to bucket,
            "_data" to "/sdcard/$bucket/$name", "_display_name" to name, "title" to name, "_size" to size,
            "mime_type" to mime, "date_modified" to 1_700_000_000L, "date_added" to 1_700_000_000L,
            "datetaken" to 1_700_000_000_000L, "album_id" to bucket.length.toLong()
        )
    }

    @Before
    fun setUp() {
        // Loaders run at once; their results wait on the main looper, as on a device.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        rows["images"] = listOf(
            media("Camera", "a.jpg", 1000, "image/jpeg"), media("Camera", "b.jpg", 2000, "image/jpeg"),
            media("Screens", "c.png", 500, "image/png"), media("Screens", "empty.png", 0, "image/png")
        )
        rows["video"] = listOf(media("Movies", "m.mp4", 4000, "video/mp4"))
        rows["audio"] = listOf(media("Album", "s.mp3", 300, "audio/mpeg"), media("Album", "silent.mp3", 0, "audio/mpeg"))
        rows["file"] = listOf(media("Docs", "r.pdf", 700, "application/pdf"), media("Docs", "notes.txt", 50, "text/plain"))
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create(ProviderInfo().apply { authority = "media" })
        FetchData.resetData()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun loadMediaCountsEachCategoryUnderTheKeysTheTabsRead() {
        FetchData.loadMedia(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()

        val map = DataHelper.fileMapData.value!!
        val images = map["Images"]!!
        assertEquals(2, images.folderList!!.size)
        assertEquals(3L, images.totalItems)
        assertEquals(3500L, images.totalSize)
        assertEquals(1L, map["Videos"]!!.totalItems)
        assertTrue(FetchData.videosLoaded)
        assertEquals(1L, map["Audio"]!!.totalItems)
        // Only the office and PDF types are documents.
        assertEquals(700L, map["Documents"]!!.totalSize)
        assertEquals("8.30 KB", DataHelper.infoData.value)
        assertEquals(8500L, DataHelper.selectedSize)
    }
}
