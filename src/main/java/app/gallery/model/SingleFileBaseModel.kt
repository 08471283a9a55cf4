package app.gallery.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every field here is transient, so serialized data carries only subclass properties, and these
 * values fall back to their defaults after decoding.
 */
@Serializable
@SerialName("com.example.transferdatamodel.models.SingleFileBaseModel")
open class SingleFileBaseModel {

    /*** It tells if this item is getting selected by user
     * Not from serialise or unserialise
     */
    @Transient
    var isSelected:Boolean = false

    /*** Size of the file, not serialised
     */
    @Transient @kotlin.jvm.Transient
    var fileSize:Long = 0L

    /**
     * It is the size of the file which got transferred so far
     */
    @Transient
    var transferredSize:Long = 0L

    /*** Last part of the file path
     */
    @Transient @kotlin.jvm.Transient
    open val fileName:String = ""

}
