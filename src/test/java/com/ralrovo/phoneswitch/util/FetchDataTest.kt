/*
 * Places files of known sizes in five folders and runs FetchData.loadMedia with the io scheduler
 * on the calling thread. After idling the main looper, it checks the per-category counts and sizes
 * and the overall totals that loadMedia publishes.
 */
package com.ralrovo.phoneswitch.util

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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.PlacedFiles

@RunWith(RobolectricTestRunner::class)
class FetchDataTest {

    @Before
    fun setUp() {
        // Loaders run at once; their results wait on the main looper, as on a device.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Sizes are in bytes; the two zero-length files are expected to be left out of every
        // count.
        PlacedFiles.sized("Camera", "a.jpg", 1000)
        PlacedFiles.sized("Camera", "b.jpg", 2000)
        PlacedFiles.sized("Screens", "c.png", 500)
        PlacedFiles.sized("Screens", "empty.png", 0)
        PlacedFiles.sized("Movies", "m.mp4", 4000)
        PlacedFiles.sized("Album", "s.mp3", 300)
        PlacedFiles.sized("Album", "silent.mp3", 0)
        PlacedFiles.sized("Docs", "r.pdf", 700)
        PlacedFiles.sized("Docs", "notes.txt", 50)
        // Reset comes after the files are placed, so the load starts from empty totals.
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
        // a.jpg, b.jpg and c.png give 1000 + 2000 + 500 = 3500 bytes in 3 items; the empty png
        // adds nothing.
        assertEquals(3L, images.totalItems)
        assertEquals(3500L, images.totalSize)
        assertEquals(1L, map["Videos"]!!.totalItems)
        assertTrue(FetchData.videosLoaded)
        assertEquals(1L, map["Audio"]!!.totalItems)
        // Only the office and PDF types are documents.
        assertEquals(700L, map["Documents"]!!.totalSize)
        // 3500 + 4000 + 300 + 700 = 8500 bytes, and 8500 / 1024 ≈ 8.30 KB. notes.txt is in neither
        // total.
        assertEquals("8.30 KB", DataHelper.infoData.value)
        assertEquals(8500L, DataHelper.selectedSize)
    }
}
