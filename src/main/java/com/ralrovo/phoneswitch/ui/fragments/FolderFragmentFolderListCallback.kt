/*
 * Looks up the fragment's category in the incoming map by its key, replaces folderList with that
 * category's folders, and redraws the whole adapter.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.CategoryData

internal class FolderFragmentFolderListCallback(
    val fragment: FolderListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        // The map must be non-null, because a null value fails this cast.
        val hashMap = obj as HashMap<*, *>
        val categoryData = hashMap[fragment.key] as CategoryData?
        if (categoryData != null) {
            val arrayList = categoryData.folderList
            if (arrayList != null) {
                fragment.folderList.clear()
                fragment.folderList.addAll(arrayList)
                fragment.folderAdapter.notifyDataSetChanged()
            }
        }
        return Unit
    }
}
