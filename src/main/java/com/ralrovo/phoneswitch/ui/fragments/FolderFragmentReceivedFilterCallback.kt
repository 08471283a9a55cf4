/*
 * Returns a Boolean typed as Any, and the cast makes any non-folder or null input throw.
 */
package com.ralrovo.phoneswitch.ui.fragments

import app.gallery.model.FoldersData

// Matches folders without a name
internal object FolderFragmentReceivedFilterCallback : (Any?) -> Any {
    override fun invoke(obj: Any?): Any {
        val foldersData = obj as FoldersData
        return foldersData.folderName == null
    }
}
