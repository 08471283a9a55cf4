package dialogs

import callbacks.StatusListener

/**
 * Answer of the "transfer paused" notice on the receiving send screen: the notice only informs,
 * so both buttons just close it.
 */
class PauseState : StatusListener {
    override fun onSuccess() {}

    override fun onFailure() {}
}
