/*
 * Checks how FileSelectTask and SelectionUpdater keep FileSelectionHelper's running count, its
 * byte total and the summary text in step with the selection flags in DataHelper's file map. setUp
 * zeroes the static counters and installs a fresh map. The map holds an Images category with one
 * two-file folder and an Audio category with two folders, so each test starts with nothing
 * selected. label idles the main looper first, because the summary is posted rather than set.
 */
package com.ralrovo.phoneswitch.util

import android.os.Looper
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileSelectionHelperTest {
    private lateinit var camera: FoldersData
    private lateinit var music: FoldersData

    /**
     * Each file counts as one item of the given size in bytes.
     */
    private fun file(path: String, size: Long) = FileData2().apply {
        filePath = path
        totalSize = size
        totalItems = 1
    }

    /**
     * A folder's item count is its number of files.
     */
    private fun folder(name: String, vararg files: FileData2) = FoldersData(folderName = name, fileDataList = arrayListOf(*files)).apply {
        totalItems = files.size.toLong()
    }

    @Before
    fun setUp() {
        FileSelectionHelper.itemCount = 0
        FileSelectionHelper.totalBytes = 0
        camera = folder("Camera", file("/dcim/a.jpg", 1024), file("/dcim/b.jpg", 512))
        music = folder("Music", file("/music/c.mp3", 2048))
        DataHelper.fileMapData.value = hashMapOf(
            "Images" to CategoryData(categoryName = "Images", folderList = arrayListOf(camera)),
            "Audio" to CategoryData(categoryName = "Audio", folderList = arrayListOf(music, folder("Podcasts", file("/pod/d.mp3", 100))))
        )
    }

    private fun label(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return FileSelectionHelper.summary.value!!
    }

    @Test
    fun selectingFilesOneByOneCountsThemAndSelectsTheFullFolder() {
        FileSelectTask(true, "Images", camera.fileDataList!![0]).call()
        // 1024 bytes reads as 1.00 KB. The folder stays unselected while only one of its two files
        // is checked.
        assertEquals("1 (1.00 KB)", label())
        assertFalse(camera.isSelected)

        FileSelectTask(true, "Images", camera.fileDataList!![1]).call()
        // 1024 + 512 = 1536 bytes, or 1.50 KB, and checking both files selects the folder.
        assertEquals("2 (1.50 KB)", label())
        assertTrue(camera.isSelected)
        // The category's fileSize reads 2 with both files checked, and its transferredSize reads
        // 512 once only b.jpg remains.
        assertEquals(2L, DataHelper.fileMapData.value!!["Images"]!!.fileSize)

        FileSelectTask(false, "Images", camera.fileDataList!![0]).call()
        assertEquals("1 (512 Bytes)", label())
        assertFalse(camera.isSelected)
        assertEquals(512L, DataHelper.fileMapData.value!!["Images"]!!.transferredSize)
    }

    @Test
    fun selectingACategoryOrFolderTwiceCountsItsFilesOnce() {
        SelectionUpdater(true, "Audio", "Music").call()
        // Selecting the Music folder a second time adds nothing: still one file of 2048 bytes.
        SelectionUpdater(true, "Audio", "Music").call()
        assertEquals("1 (2.00 KB)", label())

        SelectionUpdater(true, "Audio").call()
        // Selecting the whole Audio category adds only the podcast: 2048 + 100 = 2148 bytes, about
        // 2.10 KB.
        assertEquals("2 (2.10 KB)", label())

        SelectionUpdater(false, "Audio").call()
        assertEquals("0 (0 Bytes)", label())
        // Deselecting the category also clears the flag of each file inside it.
        assertFalse(music.fileDataList!![0].isSelected)
    }

    @Test
    fun clearSelectionDeselectsEverythingAndSignalsTheTabs() {
        SelectionUpdater(true, "Audio").call()
        FileSelectTask(true, "Images", camera.fileDataList!![0]).call()

        // Clearing empties the summary and byte total, unchecks the files and sets started to
        // true.
        FileSelectionHelper.clearSelection()

        assertEquals(FileSelectionHelper.EMPTY_SUMMARY, label())
        assertEquals(true, FileSelectionHelper.started.value)
        assertEquals(0L, FileSelectionHelper.totalBytes)
        assertFalse(camera.fileDataList!![0].isSelected)
        assertEquals(0L, music.fileSize)
    }
}
