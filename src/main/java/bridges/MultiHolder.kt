package bridges

import app.sharing.DeviceNameDialog
import callbacks.StatusListener

/**
 * Holds a target for a dialog answer or an adapter. Type 3 (DeviceNameDialog) clears the
 * dialog's secondaryDialog on both answers; the other types forward the answer to the target when
 * it is a StatusListener, and do nothing otherwise (type 2 is only a back-reference read through
 * target).
 */
open class MultiHolder(target: Any?, type: Int) : StatusListener {

    @JvmField
    val type: Int = type

    @JvmField
    var target: Any? = target

    override fun onSuccess() {
        when (type) {
            3 -> (target as DeviceNameDialog).secondaryDialog = null
            else -> (target as? StatusListener)?.onSuccess()
        }
    }

    override fun onFailure() {
        when (type) {
            3 -> (target as DeviceNameDialog).secondaryDialog = null
            else -> (target as? StatusListener)?.onFailure()
        }
    }
}
