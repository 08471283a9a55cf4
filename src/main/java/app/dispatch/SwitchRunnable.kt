/*
 * Dispatches one of several UI or service actions on `target`, chosen by the integer `type`. Scan
 * results and the delete dialog go through `IPDetectService` and listener classes, and a follow-up
 * action is scheduled through `DispatchRunnable`. A `type` with no branch, such as 2 or 4, does
 * nothing, and branch 1 blocks the calling thread until every probe thread finishes.
 */
package app.dispatch

import android.app.AlertDialog
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity
import com.evdadex.share.R
import com.evdadex.share.activity.PlayerActivity
import com.evdadex.share.services.IPDetectService
import com.evdadex.share.util.AppUtils
import app.listeners.DeleteConfirmListener
import app.listeners.DismissClickListener
import app.ui.DispatchRunnable
import java.net.SocketException
import java.util.concurrent.CountDownLatch

/**
 * Runs one of several actions chosen by type. Target must be the class that branch casts to, or a
 * ClassCastException is thrown.
 */
class SwitchRunnable(
    val target: Any,
    val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val tm = target as TransferManager
                // Publishes the current `sendingComplete` value through
                // `transferFinished.setValue`.
                tm.transferFinished.setValue(tm.sendingComplete)
            }
            1 -> {
                val service = target as IPDetectService
                // A `SocketException` during lookup is handled like a missing IP, giving a null
                // `ip`.
                val ip = try { AppUtils.getHotspotIp(service) } catch (e: SocketException) { e.printStackTrace(); null }
                if (ip == null) IPDetectService.sendScanResult(service, null) else {
                    logMsg("Hello Error in getAllConnectedDeviceIp $ip")
                    val subNet = ip.substring(0, ip.lastIndexOf("."))
                    logMsg("Hello Error in getAllConnectedDeviceIp subnet $subNet")
                    // All probe threads wait on `countStart` so they begin together, and each
                    // counts down `countFin` once, so 52 completions are awaited.
                    val countStart = CountDownLatch(1)
                    val countFin = CountDownLatch(52)
                    val startTime = System.currentTimeMillis()
                    // 52 threads, each probing a block of 5 host addresses of the subnet
                    for (i in 0..51) {
                        // With i=0 this gives 1..5 (max skips 0), and with i=51 it gives 255..256
                        // because `to` is clamped.
                        val from = Math.max(i * 5, 1)
                        val to = Math.min((i + 1) * 5, 256)
                        IPDetectService.IpScanThread(service, ip, subNet, from, to, countStart, countFin).start()
                    }
                    // Logged before the threads are released, so this covers only launching them.
                    logMsg("Hello Error in updateDeviceIpScan time : ${System.currentTimeMillis() - startTime}")
                    countStart.countDown()
                    // An interrupt is only printed, and the result is still sent below.
                    try { countFin.await() } catch (e: InterruptedException) { e.printStackTrace() }
                    logMsg("Hello Error in updateDeviceIpScan finish time : ${System.currentTimeMillis() - startTime}")
                    IPDetectService.sendScanResult(service, null)
                }
            }
            3 -> (target as Toolbar).collapseActionView()
            5 -> { (target as ContentLoadingProgressBar).visibility = View.GONE }
            // If the flag and registration are both set, registration is cleared, the notice is
            // shown, and action 22 is posted 5000 ms later. The `!!` throws if prefs are absent.
            15 -> { val activity = target as MainActivity; val importPending = activity.prefs?.prefs?.getBoolean("import_pending", false); println("MainActivity.onResume sjfashkdhfa $importPending"); if (importPending!! && activity.isReceiverRegistered) { activity.isReceiverRegistered = false; activity.noti_alart_view.visibility = View.VISIBLE; Handler().postDelayed(DispatchRunnable(activity, 22), 5000L) } else { activity.noti_alart_view.visibility = View.GONE } }
            16 -> {
                val activity = target as PlayerActivity
                val file = activity.mediaFiles[activity.currentIndex]
                AlertDialog.Builder(activity).apply {
                    setTitle(R.string.delete_video_title)
                    setMessage("...\\${file.name}")
                    // The positive button gets the shown file with mode 2, and the negative button
                    // gets mode 1.
                    setPositiveButton(R.string.delete_txt, DeleteConfirmListener(activity, file, 2))
                    setNegativeButton(R.string.cancel, DismissClickListener(1))
                    show()
                }
            }
        }
    }

    /**
     * Writes at debug level under the tag SwitchRunnable.
     */
    private fun logMsg(message: String) {
        android.util.Log.d("SwitchRunnable", message)
    }
}
