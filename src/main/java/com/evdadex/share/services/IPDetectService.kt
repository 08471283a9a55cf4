/*
 * Runs a started service that looks for reachable hosts on a subnet and reports each one by
 * broadcast. onStartCommand passes the service to a SwitchRunnable on a new thread, but only when
 * a scan is not already running. IpScanThread workers wait on a shared start latch, probe their
 * own range of host numbers, and count down a done latch when they finish. Every finding goes
 * through sendScanResult, where a null result marks the end of the scan and stops the service. The
 * volatile running flag is shared by all threads: clearing it in onDestroy stops the probe loops
 * and silences further broadcasts.
 */
package com.evdadex.share.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.evdadex.share.connection.ClientScanResult
import app.dispatch.SwitchRunnable
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.CountDownLatch

class IPDetectService : Service() {
    /**
     * Volatile, so a change made by onStartCommand or onDestroy is seen by the scan threads
     * without locking.
     */
    @Volatile
    var running = false

    companion object {
        const val DEFAULT_FLAGS = 0

        fun sendScanResult(ipDetectService: IPDetectService?, clientScanResult: ClientScanResult?) {
            // Once the service is stopped, late results from worker threads are dropped here
            // rather than broadcast.
            if (ipDetectService == null || !ipDetectService.running) {
                return
            }
            val intent = Intent("IPDetectReceiver")
            // A null result means the scan is finished: receivers get scan_finished and the
            // service stops itself, which clears running through onDestroy.
            if (clientScanResult == null) {
                intent.putExtra("scan_finished", true)
                ipDetectService.sendBroadcast(intent)
                ipDetectService.stopSelf()
                return
            }
            intent.putExtra("device_ip_found", true)
            intent.putExtra("hotspot_IP_Client_Result", clientScanResult)
            ipDetectService.sendBroadcast(intent)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        this.running = false
    }

    override fun onStartCommand(intent: Intent?, i: Int, i2: Int): Int {
        // This guard lets repeated start commands reuse the scan in progress instead of starting a
        // second one.
        if (!this.running) {
            this.running = true
            Thread(SwitchRunnable(this, 1)).start()
        }
        // A return value of 1 is START_STICKY.
        return 1
    }

    /**
     * Probes the hosts in [startHost, endHost) of the subnet once [startSignal] opens,
     * skipping the local address, and counts down [doneSignal] when finished.
     */
    class IpScanThread(
        val service: IPDetectService,
        val localIp: String?,
        val subnetPrefix: String,
        val startHost: Int,
        val endHost: Int,
        val startSignal: CountDownLatch,
        val doneSignal: CountDownLatch
    ) : Thread() {

        override fun run() {
            try {
                // If the wait is interrupted, the exception is only printed and probing starts at
                // once.
                this.startSignal.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // endHost is exclusive: for example, startHost 1 and endHost 128 probe .1 through
            // .127.
            for (i in this.startHost until this.endHost) {
                if (!this.service.running) {
                    break
                }
                val ipAddress = "${this.subnetPrefix}.$i"
                var reachable = false
                if (ipAddress != this.localIp && this.service.running) {
                    try {
                        // The timeout is 300 ms, and an IOException leaves reachable false, so
                        // that host is skipped.
                        reachable = InetAddress.getByName(ipAddress).isReachable(300)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (this.service.running && reachable) {
                        sendScanResult(this.service, ClientScanResult(ipAddress, "", ""))
                    }
                }
            }
            // The count-down runs even when the loop ended early because running was cleared, so
            // threads waiting on doneSignal are still released.
            this.doneSignal.countDown()
        }
    }
}
