/*
 * Loads one folder's files into the fragment, picked by the "keys" and "folderPosition" arguments.
 * It then redraws the grid adapter for Images or Videos, or the list adapter otherwise.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.CategoryData
import app.gallery.model.FoldersData

internal class FileFragmentCategoryCallback(
    val fragment: FileFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        // This default is used when the category, the arguments or the position don't yield a
        // folder.
        var foldersData = FoldersData()
        val hashMap = (obj as HashMap<*, *>?)!!
        val categoryData = hashMap[fragment.arguments?.getString("keys")] as CategoryData?
        val arrayList = categoryData?.folderList
        val arguments = fragment.arguments
        if (arguments != null) {
            val position = arguments.getInt("folderPosition")
            if (arrayList != null && position < arrayList.size) {
                foldersData = arrayList[position]
            }
        }
        val fileDataList = foldersData.fileDataList
        // A null file list keeps the old fileList, but the adapter below is still notified.
        if (fileDataList != null) {
            fragment.fileList.clear()
            fragment.fileList.addAll(fileDataList)
        }
        if (fragment.categoryType == "Images" || fragment.categoryType == "Videos") {
            fragment.gridAdapter?.notifyDataSetChanged()
        } else {
            fragment.listAdapter?.notifyDataSetChanged()
        }
        return Unit
    }
}
