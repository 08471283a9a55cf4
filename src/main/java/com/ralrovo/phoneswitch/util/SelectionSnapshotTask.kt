/*
 * Builds copies of each selected category, folder and file that has a positive size, stores the
 * categories in DataHelper.fetchedMap, and serializes that map with Gson into the first entry of
 * DataHelper.fileDataList. Each level is rebuilt from its copied children, so the counts and sizes
 * describe only the kept selection. DataHelper.accumulatedSize is reset at the start, and its
 * value after the loops is written to that entry's lastModified. The value of timeData is written
 * to the artist field.
 */
package com.ralrovo.phoneswitch.util

import com.google.gson.GsonBuilder
import com.evdadex.share.models.FileData
import com.evdadex.share.util.FileUtils
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import java.util.concurrent.Callable

/** Builds the selected-items JSON snapshot. */
class SelectionSnapshotTask : Callable<ArrayList<FileData>> {
    override fun call(): ArrayList<FileData> {
        val gson = GsonBuilder().create()
        // The reset makes the value later written to lastModified reflect only this run.
        DataHelper.accumulatedSize = 0

        // The keys are copied into an array first, so the loop never iterates fileMap's live key
        // set.
        val valueItr = ArrayList(DataHelper.fileMap!!.keys).toTypedArray()

        for (filekey in valueItr) {
            val itr = DataHelper.fileMap!![filekey]
            // A category is skipped unless it is selected and has a positive totalSize, and a null
            // entry for a key throws.
            if (itr!!.isSelection) {
                if (itr.totalSize > 0) {

                    val categoryData = CategoryData()
                    DataHelper.copyFileState(categoryData, itr, false)

                    val filedata = ArrayList<FoldersData>()
                    var folderTotalSize: Long = 0
                    var sizes: Long = 0

                    if (itr.folderList != null) {
                        for (folderData in itr.folderList!!) {
                            if (folderData.isSelection) {
                                // Only selected folders with a positive size are copied, and
                                // inside them only selected files with a positive size are kept.
                                if (folderData.totalSize > 0) {
                                    val folderCopy = FoldersData()
                                    DataHelper.copyGroupFields(folderCopy, folderData)

                                    val files = ArrayList<FileData2>()
                                    var fileListSize: Long = 0

                                    if (folderData.fileDataList != null) {
                                        for (otherItr in folderData.fileDataList!!) {
                                            if (otherItr.isSelection) {
                                                if (otherItr.totalSize > 0) {
                                                    val cItr = FileData2()
                                                    DataHelper.copyItemFields(cItr, otherItr)
                                                    files.add(cItr)
                                                    fileListSize += cItr.totalSize
                                                }
                                            }
                                        }
                                    }
                                    // The copy's count and size come from the kept files only; two
                                    // selected files of 1000 and 500 bytes in a 10-file folder
                                    // give totalItems 2 and totalSize 1500.
                                    folderCopy.totalItems = files.size.toLong()
                                    folderCopy.totalSize = fileListSize
                                    folderCopy.totalSizeTxt = FileUtils.formatFileSize(fileListSize)
                                    folderCopy.fileDataList = files

                                    // Folder sums roll up into the category totals, and the item
                                    // count counts files rather than folders.
                                    folderTotalSize = fileListSize + folderTotalSize
                                    sizes = (sizes + files.size)
                                    filedata.add(folderCopy)
                                }
                            }
                        }
                    }
                    categoryData.totalItems = sizes
                    categoryData.totalSize = folderTotalSize
                    categoryData.totalSizeTxt = FileUtils.formatFileSize(folderTotalSize)
                    categoryData.folderList = filedata

                    val categoryItr = categoryData
                    DataHelper.buildFileList(categoryData, filedata)

                    // Only categories left with a positive size are stored; an entry with the same
                    // name is replaced, entries from earlier runs are not removed here, and
                    // nothing is stored when fetchedMap is null.
                    if (categoryItr.totalSize > 0) {
                        DataHelper.fetchedMap?.put(categoryItr.categoryName!!, categoryItr)
                    }
                }
            }
        }
        // The whole fetchedMap is serialized, and Gson writes "null" if fetchedMap is null.
        val json = gson.toJson(DataHelper.fetchedMap)
        val fileData = DataHelper.fileDataList
        // fileDataList must hold at least one entry, or this indexing throws, and the JSON goes
        // into that entry's checksum field.
        fileData[0].checksum = json
        fileData[0].lastModified = DataHelper.accumulatedSize
        fileData[0].artist = DataHelper.timeData.value
        System.out.println(
            "DataaHelper totalFileSize " + DataHelper.accumulatedSize + " " + FileUtils.formatFileSize(
                DataHelper.accumulatedSize
            )
        )
        return fileData
    }
}
