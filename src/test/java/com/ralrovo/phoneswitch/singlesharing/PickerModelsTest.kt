package com.ralrovo.phoneswitch.singlesharing

import android.content.pm.ProviderInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.evdadex.share.util.FileUtils
import com.ralrovo.phoneswitch.singlesharing.viewmodel.AudioViewModel
import com.ralrovo.phoneswitch.singlesharing.viewmodel.DocumentViewModel
import com.ralrovo.phoneswitch.singlesharing.viewmodel.ImagesModel
import com.ralrovo.phoneswitch.util.DataHelper
import com.ralrovo.phoneswitch.util.FetchData
import testing.MainLooper
import testing.PlacedFiles
import com.ralrovo.phoneswitch.util.FileSelectionHelper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The picker's lists as its tabs build them from what FetchData finds in the MediaStore, and the
 * totals that ticking files, a folder or "select all" adds up to.
 */
@RunWith(RobolectricTestRunner::class)
class PickerModelsTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        PlacedFiles.sized("Camera", "a.jpg", 1000)
        PlacedFiles.sized("Camera", "b.jpg", 2000)
        PlacedFiles.sized("Movies", "m.mp4", 4000)
        PlacedFiles.sized("Album", "s.mp3", 300)
        PlacedFiles.sized("Docs", "r.pdf", 700)
        FetchData.resetData()
        FileSelectionHelper.itemCount = 0
        FileSelectionHelper.totalBytes = 0
        FetchData.loadMedia(host)
        idle()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun images(): ImagesModel = ImagesModel().apply {
        owner = host
        observeImages()
        // the folder map is built off the main thread and published on it
        MainLooper.waitFor(1000) { imagesFolderMap.value != null }
    }

    @Test
    fun tabsListTheFoundFilesAndTickedOnesAddUpInCountAndSize() {
        val images = images()
        val camera = images.imagesFolderMap.value!!["Camera"]!!
        assertEquals(2, camera.fileDataList!!.size)
        assertEquals(2, images.imageCount.value)
        assertEquals(0L, images.totalSize.value)

        val audio = AudioViewModel().apply { itemsByCategory.value = DataHelper.fileMapData.value; loadItems() }
        val documents = DocumentViewModel().apply { itemsByCategory.value = DataHelper.fileMapData.value; loadItems() }
        assertEquals(listOf("s.mp3"), audio.items.value!!.map { it.fileName2 })
        assertEquals(listOf("r.pdf"), documents.items.value!!.map { it.fileName2 })

        // one image ticked, then "select all" on the audio tab
        FileSelectionHelper.setFileSelected(true, "Images", camera.fileDataList!![1])
        audio.setSelectAll(true)
        idle()
        assertEquals("2 (" + FileUtils.formatFileSize(2000 + 300) + ")", FileSelectionHelper.summary.value)
        assertEquals(1L, audio.selectedCount.value)

        // the rebuilt image list counts the ticked file, not its bytes
        val again = images()
        assertEquals(1L, again.totalSize.value)
    }

    @Test
    fun aFolderHeaderTicksEveryFileOfThatFolder() {
        val images = images()
        // the header reports the key it is listed under
        FileSelectionHelper.setFolderSelected("Images", images.imagesFolderMap.value!!.keys.single(), true)
        idle()
        assertEquals("2 (" + FileUtils.formatFileSize(3000) + ")", FileSelectionHelper.summary.value)
        assertEquals(2L, images().totalSize.value)
    }
}
