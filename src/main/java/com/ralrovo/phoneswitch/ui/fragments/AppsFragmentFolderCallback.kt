/*
 * Takes a map of category data and rebuilds the fragment's app lists from the first folder of the
 * entry under folderKey. Each list is cleared before refilling, so repeated calls replace rather
 * than append. Each tab label shows the selected count of its own list. The visible list copies
 * whichever group the toggle has checked, and then the adapter redraws.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.send.SendViewModel


// Splits the apps of the first folder into system and downloaded lists and refreshes both tabs
internal class AppsFragmentFolderCallback(
    val fragment: AppListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        // A null argument throws here, while a missing key only leaves categoryData null and
        // changes nothing.
        val hashMap = (obj as HashMap<*, *>?)!!
        val categoryData = hashMap[fragment.folderKey] as CategoryData?
        if (categoryData != null) {
            val folderList = categoryData.folderList
            // A missing or empty folder list leaves every list untouched, including the visible
            // one.
            if (folderList != null && folderList.size > 0) {
                val fileDataList = categoryData.folderList?.get(0)?.fileDataList
                val visibleItems = fragment.visibleItems
                // Visible and all items are cleared before the fileDataList check, so a first
                // folder with no file list still empties them.
                visibleItems.clear()
                val allItems = fragment.allItems
                allItems.clear()
                if (fileDataList != null) {
                    visibleItems.clear()
                    val systemItems = fragment.systemItems
                    systemItems.clear()
                    val downloadedItems = fragment.downloadedItems
                    downloadedItems.clear()
                    allItems.addAll(fileDataList)
                    val hashMap2 = HashMap<Int, ArrayList<FileData2>>()
                    val arrayList2 = ArrayList<FileData2>()
                    val arrayList3 = ArrayList<FileData2>()
                    for (fileData2 in fileDataList) {
                        // Every app needs a non-null isSystemApps, because a null value throws
                        // here.
                        if (fileData2.isSystemApps!!) {
                            arrayList2.add(fileData2)
                        } else {
                            arrayList3.add(fileData2)
                        }
                    }
                    // 1 = system apps, 2 = downloaded apps
                    hashMap2[1] = arrayList2
                    hashMap2[2] = arrayList3
                    val systemApps = hashMap2[1]
                    if (systemApps != null) {
                        systemItems.addAll(systemApps)
                    }
                    val downloadedApps = hashMap2[2]
                    if (downloadedApps != null) {
                        downloadedItems.addAll(downloadedApps)
                    }
                    fragment.downloadedTab.text = fragment.resources.getString(R.string.downloaded_apps, SendViewModel.countSelected(downloadedItems))
                    fragment.systemTab.text = fragment.resources.getString(R.string.system_apps, SendViewModel.countSelected(systemItems))
                    // For example, with btnDownloaded checked and 3 of 10 apps downloaded,
                    // visibleItems holds those 3. Any other checked id shows the system apps.
                    if (fragment.tabToggle.checkedRadioButtonId == R.id.btnDownloaded) {
                        visibleItems.addAll(downloadedItems)
                    } else {
                        visibleItems.addAll(systemItems)
                    }
                    fragment.adapter?.notifyDataSetChanged()
                }
            }
        }
        return Unit
    }
}
