package kotlinx.coroutines.rx2

import java.util.Locale

/**
 * Formats a media position or duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 * The players (AudioPreview, PlayerActivity) build one with a kind value they do not otherwise use.
 */
class TimeFormatter(val kind: Int) {

    fun format(millis: Long): String {
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    companion object {
        /** Runs the SDK hook that precedes every outside screen, here the share sheet. */
        @JvmStatic
        fun onShareLaunch() = c_2.y()
    }
}
