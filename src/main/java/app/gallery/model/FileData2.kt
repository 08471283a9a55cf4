/*
 * A mutable, serializable record for one transferred file or app entry. equals, hashCode and
 * toString each walk the same nine fields in the same order, so a new field must be added to all
 * three to keep equal objects hashing alike. Fields inherited from BaseDataModel play no part in
 * any of them.
 */
package app.gallery.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.transferdatamodel.models.FileData")
class FileData2(): BaseDataModel() {
    /**
     * The property is encoded and decoded under the key "fileName", not "fileName2".
     */
    @SerialName("fileName")
    var fileName2: String? = null
    var filePath: String? = null
    var fileMimeType: String? = null
    var folderListPosition: Int = -1
    var categoryName: String? = ""
    var finalTransferHashMap: String? = ""
    var isSystemApps: Boolean? = false
    var packageName: String? = ""
    var iosReceivePlatform: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileData2) return false
        val that = other
        if (fileName2 != that.fileName2) return false
        if (filePath != that.filePath) return false
        if (fileMimeType != that.fileMimeType) return false
        if (folderListPosition != that.folderListPosition) return false
        if (categoryName != that.categoryName) return false
        if (finalTransferHashMap != that.finalTransferHashMap) return false
        // Both are nullable Booleans, so a null and a false here make two objects unequal.
        if (isSystemApps != that.isSystemApps) return false
        if (packageName != that.packageName) return false
        if (iosReceivePlatform != that.iosReceivePlatform) return false
        return true
    }

    override fun hashCode(): Int {
        var _hashCode: Int = fileName2?.hashCode() ?: 0
        _hashCode = 31 * _hashCode + (filePath?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (fileMimeType?.hashCode() ?: 0)
        // The Int is added as is; Int arithmetic wraps on overflow, and a hash accepts that.
        _hashCode = 31 * _hashCode + folderListPosition
        _hashCode = 31 * _hashCode + (categoryName?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (finalTransferHashMap?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (isSystemApps?.hashCode() ?: 0)
        _hashCode = 31 * _hashCode + (packageName?.hashCode() ?: 0)
        // The Boolean adds 1 when true and 0 when false, so two objects that differ only here have
        // hashes one apart.
        _hashCode = 31 * _hashCode + if (iosReceivePlatform) 1 else 0
        return _hashCode
    }

    override fun toString(): String {
        // The text says FileData and fileName, matching the serial names rather than the Kotlin
        // names, and null fields print as "null".
        var _hashCode: String = "FileData(fileName=" + fileName2 + ", filePath=" + filePath
        _hashCode += ", fileMimeType=" + fileMimeType
        _hashCode += ", folderListPosition=" + folderListPosition
        _hashCode += ", categoryName=" + categoryName
        _hashCode += ", finalTransferHashMap=" + finalTransferHashMap
        _hashCode += ", isSystemApps=" + isSystemApps
        _hashCode += ", packageName=" + packageName
        _hashCode += ", iosReceivePlatform=" + iosReceivePlatform
        _hashCode += ")"
        return _hashCode
    }
}
