/*
 * Holds one category's name, folder list, and import and loading flags, readable by both Gson and
 * kotlinx.serialization, which use different keys for the name and import fields.
 */
package app.gallery.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.transferdatamodel.models.CategoryData")
data class CategoryData(
    @SerializedName("categoryType")
    var categoryName: String? = null,
    @JvmField
    var folderList: ArrayList<FoldersData>? = ArrayList<FoldersData>(),
    @SerializedName("imports") @SerialName("import")
    var import: Boolean = false,
    @JvmField
    var isLoading: Boolean = true
) : BaseDataModel() {
    /**
     * Copies the data fields with the given folder list, which may be null, and returns whatever
     * copyStateTo gives for that copy.
     */
    fun copyWithFolders(folders: ArrayList<FoldersData>?): CategoryData {
        return copyStateTo(copy(folderList = folders))
    }
}
