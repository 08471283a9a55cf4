package listeners

import app.gallery.model.FileData2

/**
 * Selection changes from the single-sharing lists (images, videos, audio, documents) to their
 * fragment. category is the list's category name ("Images", "Videos", "Audio", "Documents").
 */
interface FileSelectionListener {
    fun onFileSelected(isSelected: Boolean, category: String?, fileData: FileData2)

    /** A whole folder was selected or deselected. */
    fun onFolderSelectionChanged(category: String?, folderName: String, isSelected: Boolean)

    /** A date group (not a folder) was selected or deselected. */
    fun onGroupSelectionChanged(category: String?, folderName: String, isSelected: Boolean)
}
