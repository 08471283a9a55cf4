package app.gallery.model

/**
 * Plain data class, not marked serializable; every field is nullable yet starts with a non-null
 * default.
 */
data class GalleryViewModel(
    var headerTitle: String? = null,
    var foldersData:FoldersData? = FoldersData(),
    var fileDataList:ArrayList<FileData2>? = arrayListOf(),
    /*** If true, then it means that if we are checking data of folders
     * If not true then it means that we are checking data of sub folder(data) of main folder like videos, images etc
     */
    var isFolderView:Boolean? = true,
    ///////which is used for like if in this category, any item is added to selection then it will be true
    var isSelection:Boolean? = false,
    var isHidden:Boolean? = false
)
