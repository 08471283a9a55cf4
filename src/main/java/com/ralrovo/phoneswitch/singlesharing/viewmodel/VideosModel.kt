/*
 * Builds the video folder list for a screen. observeSource subscribes to the shared category map
 * through a DispatchingObserver, which stores the map in fileMap and calls loadVideoFolderMap.
 * That method turns the Videos category's folders into GalleryViewModel entries off the main
 * thread. It then publishes the folder map, total item count and selected count on the main
 * thread.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.GalleryViewModel
import com.ralrovo.phoneswitch.util.DataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideosModel : ViewModel() {
    val folderMap: MutableLiveData<HashMap<String, GalleryViewModel>> =
        MutableLiveData()
    val fileMap: MutableLiveData<HashMap<String, CategoryData>> =
        MutableLiveData()
    val folderCount: MutableLiveData<Int> =
        MutableLiveData()
    val totalSize: MutableLiveData<Long> = MutableLiveData()

    /**
     * Must be set before observeSource runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var owner: LifecycleOwner

    fun observeSource() {

        // Category updates are forwarded to this model, which then rebuilds its folder map
        DataHelper.fileMapData.observe(
            owner,

            SelfRemovingObserver(
                DispatchingObserver(
                    this,
                    3
                ), DataHelper.fileMapData, 1
            )

        )
    }

    /**
     * Reads fileMap.value once at launch, so the map must be stored first. With no Videos entry or
     * no folder list, the published map is empty and both counts are 0.
     */
    fun loadVideoFolderMap() {
        viewModelScope.launch(Dispatchers.Default) {
            var totalCount: Int = 0
            var selectedCount = 0L
            val videoCategory: CategoryData? = fileMap.value?.get("Videos")

            val videoFolderMap: HashMap<String, GalleryViewModel> = linkedMapOf()

            videoCategory?.folderList?.let {
                for (folder in it) {

                    val galleryModelData: ArrayList<FileData2> =
                        ArrayList()
                    // The map is new on each call, so this lookup finds an entry only when an
                    // earlier folder had the same name. That entry's object is then overwritten.
                    val tempVideoFolderMap =
                        (videoFolderMap[folder.folderName.toString()]
                            ?: GalleryViewModel(null))
                    folder.fileDataList?.forEach {
                        galleryModelData.add(it)
                    }
                    selectedCount += galleryModelData.count { it.isSelected }
                    tempVideoFolderMap.apply {
                        isFolderView = true
                        foldersData = folder
                        fileDataList = galleryModelData
                        headerTitle = folder.folderName
                        isSelection = folder.isSelected
                    }
                    // Keyed by folder name, the name the header's select-all reports. Two folders
                    // with the same name keep only the later entry, but both still add
                    // to selectedCount and totalCount.
                    videoFolderMap[folder.folderName.toString()] = tempVideoFolderMap
                    // Sums each folder's reported totalItems rather than the length of its file
                    // list. For example, folders of 3 and 5 items give 8.
                    totalCount += folder.totalItems.toInt()
                }
            }
            withContext(Dispatchers.Main) {
                folderMap.value = videoFolderMap
                folderCount.value = totalCount
                // totalSize is the selected-file count the fragment shows and adjusts.
                totalSize.value = selectedCount
            }
        }
    }
}
