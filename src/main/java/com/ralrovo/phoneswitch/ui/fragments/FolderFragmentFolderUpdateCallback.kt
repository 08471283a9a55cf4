/*
 * Swaps the incoming folder into the adapter in place of an equal folder and redraws that row.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.FoldersData

internal class FolderFragmentFolderUpdateCallback(
    val fragment: FolderListFragment,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        val foldersData = obj as FoldersData?
        val folderAdapter = fragment.folderAdapter
        // The lookup relies on FoldersData equality. A null argument throws, and an absent folder
        // leaves the list unchanged.
        val indexOf = folderAdapter.folders.indexOf(foldersData!!)
        if (indexOf >= 0) {
            folderAdapter.folders[indexOf] = foldersData
            folderAdapter.notifyItemChanged(folderAdapter.folders.indexOf(foldersData))
        }
        return Unit
    }
}
