/*
 * Checks that checking and unchecking one file in DataHelper's static file map updates several
 * things together. These are the selected size, the folder and category selection flags, and the
 * count and size texts a screen observes. The Rx io and main schedulers are replaced by
 * trampoline, so loadRecordsAsync runs on the calling thread. tearDown resets both plugins so
 * later tests get the real schedulers.
 */
package com.ralrovo.phoneswitch.util

import android.os.Looper
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataHelperTest {
    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun checkingAFileOfTheCloneListUpdatesSizeTextsAndFolderState() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Files of 1 MiB and 2 MiB in a 3 MiB folder, so the size text reads 1.00/3.00 MB once the
        // first file is checked.
        val files = arrayListOf(FileData2().apply { totalSize = 1_048_576 }, FileData2().apply { totalSize = 2_097_152 })
        val camera = FoldersData(folderName = "Camera", fileDataList = files).apply { totalSize = 3_145_728 }
        DataHelper.fileMap = hashMapOf("Images" to CategoryData(categoryName = "Images", folderList = arrayListOf(camera)))
        DataHelper.selectedSize = 0
        // What a screen observes before anything is checked
        val countText = DataHelper.loadAnimation(0, "Images")
        val sizeText = DataHelper.loadSizeInfo("Images")

        // Category "Images", folder 0 and file 0 with true checks the 1 MiB file; the same call
        // with false below unchecks it.
        DataHelper.loadRecordsAsync("Images", 0, 0, true, RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1_048_576L, DataHelper.selectedSize)
        // Checking one of the folder's two files already sets the folder's selection flag.
        assertTrue(camera.isSelection)
        assertEquals("1/2", countText.value)
        assertEquals("1.00/3.00 MB", sizeText.value)

        DataHelper.loadRecordsAsync("Images", 0, 0, false, RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, DataHelper.selectedSize)
        // With nothing checked, the selected size returns to 0 and the category's selection flag
        // goes back to false.
        assertFalse(DataHelper.fileMap["Images"]!!.isSelection)
    }
}
