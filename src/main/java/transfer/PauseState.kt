package transfer

import android.util.Log

/**
 * The one process-wide pause flag of a transfer. The send loops wait while it is false; the send
 * screen flips it. `transferRunning` is the name the send screen uses for the same flag.
 */
object PauseState {
    @JvmField
    @Volatile
    var isRunning: Boolean = true

    @JvmStatic
    var transferRunning: Boolean
        get() = isRunning
        set(value) {
            isRunning = value
        }

    @JvmStatic
    fun log(message: String) {
        Log.d("PauseState", message)
    }
}
