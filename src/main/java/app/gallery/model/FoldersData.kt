/*
 * Serializable record of a folder's name, path and files, whose category position stays -1 until
 * assigned.
 */
package app.gallery.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the encoded type identifier independent of this class's package.
 */
@Serializable
@SerialName("com.example.transferdatamodel.models.FoldersData")
data class FoldersData(
    var folderName:String? = null,
    var folderPath:String? = null,
    var fileDataList:ArrayList<FileData2>? = arrayListOf(),
    var categoryListPosition:Int  = -1 /// default is -1
):BaseDataModel()
