// Stand-in for a hook of the premium/ads SDK that the app calls right before it starts an
// outside screen (share sheet, settings, store page). In the SDK it keeps the next return to the
// app from counting as a new start; with no ads here it does nothing.
package kotlinx.coroutines.rx2

object c_2 {
    @JvmStatic
    fun y() {
    }
}
