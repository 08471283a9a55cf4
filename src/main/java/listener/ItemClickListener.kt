package listener

import app.gallery.model.FoldersData

/**
 * Clicks from the clone-phone lists (CategoryAdapter, FolderAdapter2, FileGridAdapter,
 * FileListAdapter) to the fragment that hosts them.
 */
interface ItemClickListener {
    /** A file row was tapped: open or preview it. */
    fun onItemClick(position: Int, mediaType: String, filePath: String)

    /** A folder row was tapped: open its files. */
    fun onFolderSelected(position: Int, folderName: String, folder: FoldersData)

    /** A category card was tapped: open it under its key. */
    fun onCategorySelected(key: String, categoryName: String)

    /** A checkbox changed: select or deselect the item at position. */
    fun onItemChecked(folderPosition: Int, position: Int, key: String, isChecked: Boolean)
}
