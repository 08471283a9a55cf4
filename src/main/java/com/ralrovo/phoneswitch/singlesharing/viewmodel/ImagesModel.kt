/*
 * Watches the shared file map for an "Images" category and keeps the whole map in imagesMap. It
 * then rebuilds a per-folder map of GalleryViewModel entries on a background coroutine. When that
 * pass finishes, it publishes the folder map, item count and selected count together on the main
 * thread. observeImages must run after owner is set. createImagesFolderMap reads imagesMap.value,
 * so it only sees data that observeImages has stored.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrovo.phoneswitch.util.DataHelper
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.GalleryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.ErrorLogger

class ImagesModel : ViewModel() {

    /**
     * Must be assigned before observeImages runs, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var owner: LifecycleOwner
    val imagesFolderMap = MutableLiveData<HashMap<String, GalleryViewModel>>()
    val imagesMap = MutableLiveData<HashMap<String, CategoryData>>()
    val totalSize = MutableLiveData<Long>()
    val imageCount = MutableLiveData<Int>()



    fun observeImages(){
        DataHelper.fileMapData.observe(owner){ localRecord ->
            if(localRecord.containsKey("Images")) {
                val imagesData = localRecord["Images"]
                // The whole category map is stored rather than just its "Images" entry, and
                // createImagesFolderMap looks "Images" up again from it; a null entry under that
                // key skips the rebuild.
                imagesMap.value = localRecord
                imagesData?.let { createImagesFolderMap() }
            }

            print("md image")

        }
    }

    fun createImagesFolderMap() {
        viewModelScope.launch(Dispatchers.Default) {
            // A LinkedHashMap keeps folders in folderList order, and a repeated folder name reuses
            // and overwrites the same entry through the lookup below.
            val folderMap = LinkedHashMap<String, GalleryViewModel>()
            var count = 0
            var selected = 0L
            val imagesData = imagesMap.value?.get("Images")

            imagesData?.folderList?.let { folderList ->
                synchronized(folderList) {
                    val iterator = folderList.listIterator()

                    while (iterator.hasNext()) {
                        // Any exception from next is routed to onFailure below, where it is logged
                        // and the loop continues.
                        val result = runCatching { iterator.next() }

                        result.onSuccess { folder ->
                                val fileIterator = folder.fileDataList?.listIterator()
                                val imageDataList = ArrayList<FileData2>()

                                val data = folderMap[folder.folderName.toString()]
                                    ?: GalleryViewModel(null)

                                while (fileIterator != null && fileIterator.hasNext()) {
                                    imageDataList.add(fileIterator.next())
                                }

                                // Adds the selected files of each folder, so folders with 3 and 2
                                // selected files give 5.
                                selected += imageDataList.count { it.isSelected }
                                data.isFolderView = true
                                data.foldersData = folder
                                data.fileDataList = imageDataList
                                data.headerTitle = folder.folderName
                                data.isSelection = folder.isSelected
                                // Keyed by folder name, the name the header's select-all reports.
                                folderMap[folder.folderName.toString()] = data
                                // Uses the folder's own totalItems rather than the copied list
                                // size, and a repeated folder name adds its total again.
                                count += folder.totalItems.toInt()


                        }.onFailure { t ->
                            ErrorLogger.log("Error in getImagesFolderMap: ${t.message}")
                        }
                    }

                    // publish the collected folders on the main thread
                    viewModelScope.launch(Dispatchers.Main) {
                        // All three values are set in one main-thread block, so observers see
                        // results from the same pass.
                        imagesFolderMap.value = folderMap
                        imageCount.value = count
                        // totalSize is the selected-file count the fragment shows and adjusts.
                        totalSize.value = selected
                    }
                }
            }
        }
    }
}
