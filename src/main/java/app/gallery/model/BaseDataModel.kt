package app.gallery.model

import com.example.transferdatamodel.models.STATUS
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name, not this package path, is written as the polymorphic type key. Changing it
 * stops earlier encoded data from decoding as this class.
 */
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
) : SingleFileBaseModel()
