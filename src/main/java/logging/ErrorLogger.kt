package logging

import android.util.Log

/**
 * Logs errors that the app catches and carries on from.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun log(error: Throwable) {
        Log.e(TAG, error.message, error)
    }

    @JvmStatic
    fun log(error: Throwable, message: String) {
        Log.e(TAG, message, error)
    }
}
