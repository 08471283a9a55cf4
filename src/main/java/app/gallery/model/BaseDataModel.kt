/*
 * Serializable open model holding an item's transfer progress, sizes, item counts, display texts,
 * media type and selection state. It adds these fields on top of those inherited from
 * SingleFileBaseModel. Nearly all fields are mutable, so the state can be written in place as a
 * transfer proceeds. copyStateTo carries that mutable state onto another BaseDataModel subclass
 * instance.
 */
package app.gallery.model

import com.example.transferdatamodel.models.STATUS
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.transferdatamodel.models.BaseDataModel")
open class BaseDataModel(
    var currentTransferredSize: Long = 0,
    var totalSize: Long = 0,
    var selectedSize: Long = 0,
    var currentTransferredItems: Long = 0,
    var selectedItems: Long = 0,
    var totalItems: Long = 0,
    var currentProgress: Int = 0,
    var isCompleted: Boolean = false,
    var isCanceled: Boolean = false,
    var currentTransferredSizeTxt: String? = "0 KB",
    var totalSizeTxt: String? = "",
    var selectedSizeTxt: String? = "",
    var mediaType: Int = 0,
    var isSelection: Boolean = false,
    val isCompared: Boolean = false,
    var sharingStatus: STATUS = STATUS.Send,
    var creationDate: String = ""
) : SingleFileBaseModel() {
    /**
     * Copies the transfer and selection state that a data class's copy() leaves at its defaults
     * (isCompared, a constructor value, aside) onto target, and returns target.
     */
    fun <T : BaseDataModel> copyStateTo(target: T): T {
        target.currentTransferredSize = currentTransferredSize
        target.totalSize = totalSize
        target.selectedSize = selectedSize
        target.currentTransferredItems = currentTransferredItems
        target.selectedItems = selectedItems
        target.totalItems = totalItems
        target.currentProgress = currentProgress
        target.isCompleted = isCompleted
        target.isCanceled = isCanceled
        target.currentTransferredSizeTxt = currentTransferredSizeTxt
        target.totalSizeTxt = totalSizeTxt
        target.selectedSizeTxt = selectedSizeTxt
        target.mediaType = mediaType
        target.isSelection = isSelection
        target.sharingStatus = sharingStatus
        target.creationDate = creationDate
        // isSelected, fileSize and transferredSize come from SingleFileBaseModel; without these
        // lines the target would keep its own values for them.
        target.isSelected = isSelected
        target.fileSize = fileSize
        target.transferredSize = transferredSize
        // Returning target as its own type T keeps a chained call such as copyStateTo(item.copy())
        // typed as the subclass.
        return target
    }
}
