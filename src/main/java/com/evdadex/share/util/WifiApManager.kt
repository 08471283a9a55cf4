/*
 * Drives the device's Wi-Fi for the app's device-to-device link. For the receiving role it can
 * switch a hotspot on or off through reflected platform methods, restore a saved hotspot
 * configuration and list connected clients from the ARP table. For the other role it scans for the
 * hotspot and joins it. The connect methods read the latest scan results and, by API level, either
 * send a NetworkRequest with a WifiNetworkSpecifier (Q and later) or use the legacy add, enable
 * and reconnect path. They return the SSID with a status suffix, or null. The init block picks the
 * role from the context type, and the activity field must be set before scanning, requesting a
 * network or posting ARP results.
 */
package com.evdadex.share.util

import android.Manifest
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.evdadex.share.R
import com.evdadex.share.activity.BaseShareActivity
import com.evdadex.share.activity.ReceiverDialogCallback
import com.evdadex.share.activity.ReceiverHotspotCallback
import com.evdadex.share.activity.ReceiverShareActivity
import com.evdadex.share.connection.ClientScanResult
import logging.ErrorLogger
import support.ClientFoundRunnable
import tasks.DelayedScanRunnable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.InetAddress

class WifiApManager(context: Context) {

    /**
     * Static delegates let Java callers and the member methods below test SSIDs without an
     * instance; both forward to AppUtils unchanged.
     */
    companion object {
        @JvmStatic
        fun isAppHotspotSsid(ssid: String?): Boolean = AppUtils.isAppHotspotSsid(ssid)

        @JvmStatic
        fun isPhoneSwitchSsid(ssid: String?): Boolean = AppUtils.isPhoneSwitchSsid(ssid)
    }

    @JvmField
    val context: Context = context

    /**
     * Earliest wall-clock time in milliseconds at which requestWifiScan may start a scan directly;
     * it is set to 500 ms after each accepted startScan.
     */
    @JvmField
    var lastScanTime = 0L
    /**
     * Set by the caller; while it is null or destroyed, isWifiEnabledSafe and requestWifiScan bail
     * out and postScanResult drops results.
     */
    @JvmField
    var activity: BaseShareActivity? = null
    /**
     * Hotspot configuration read before API O for the receiver role; setApEnabled(false) writes it
     * back and clears it once that write succeeds.
     */
    @JvmField
    var defaultApConfig: WifiConfiguration? = null
    /**
     * Holds the network id joined by connectToNetworkId, or -1 after a failed attempt; it starts
     * at 0.
     */
    @JvmField
    var connectedNetworkId = 0
    /**
     * Created lazily by postScanResult so that results from scanArpTable reach the callback on the
     * main looper, whatever thread does the scan.
     */
    @JvmField
    var mainHandler: Handler? = null

    @JvmField
    val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Created only for non-receiver contexts; while it is null, the retry posts in requestWifiScan
     * do nothing.
     */
    @JvmField
    var scanHandler: Handler? = null
    /**
     * Prevents stacked delayed retries: it is set when a DelayedScanRunnable is posted and cleared
     * once startScan succeeds.
     */
    @JvmField
    var scanScheduled = false
    /**
     * Wi-Fi state captured at construction for the receiver role; it is false when the read
     * throws.
     */
    @JvmField
    var wasWifiEnabled = false
    @JvmField
    var receiver: ApStateReceiver? = null

    init {
        if (context is ReceiverShareActivity) {
            // getWifiApConfiguration is hidden API reached by reflection before O; any failure is
            // logged and leaves defaultApConfig null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                var config: WifiConfiguration? = null
                try {
                    config = wifiManager.javaClass.getMethod("getWifiApConfiguration").invoke(wifiManager) as WifiConfiguration?
                } catch (e: Exception) {
                    Log.e(WifiApManager::class.java.toString(), "", e)
                }
                defaultApConfig = config
            }

            wasWifiEnabled = try { wifiManager.isWifiEnabled } catch (e: Exception) { ErrorLogger.log(e); false }
        } else {
            // Scan retries run on the context's main looper.
            scanHandler = Handler(context.mainLooper)
        }
    }

    /**
     * Only clears the two references; a receiver registered elsewhere or a retry already posted is
     * left as is.
     */
    fun release() {
        Log.e("WifiApManager", "Hello Error in clearMemory")
        receiver = null
        scanHandler = null
    }

    /**
     * Reacts to hotspot state broadcasts by calling into the HotspotCallback it was built with.
     */
    class ApStateReceiver(callback: HotspotCallback) : BroadcastReceiver() {

        @JvmField
        val listener: HotspotCallback = callback

        override fun onReceive(context: Context, intent: Intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED" != intent.action) return
            
            // A missing extra reads as 0, which matches no branch, so such a broadcast is ignored.
            val checkWifiState = intent.getIntExtra("wifi_state", 0)
            Log.e("WifiAPReceiver", "Hello in onReceive ${intent.getIntExtra("previous_wifi_state", 0)} $checkWifiState")
            
            // 11 = hotspot disabled, 14 = hotspot failed
            when (checkWifiState) {
                11 -> {
                    // ReceiverShareActivity registers this receiver with its ReceiverHotspotCallback.
                    val dialogCallback = listener as ReceiverHotspotCallback
                    Log.d("ReceiverShareActivity", "Hello in onHotSpotDisabled")
                    val receiverActivity = dialogCallback.activity
                    // Teardown and the restart dialog happen only while a session exists; with no
                    // session the event is ignored.
                    if (receiverActivity.connectionSession != null) {
                        receiverActivity.cleanupNetwork()
                        receiverActivity.showMessageDialog(R.string.hotspot_disabled_message, R.string.restart_receiving, ReceiverDialogCallback(receiverActivity, 0))
                    }
                }
                // The failure case goes to onApDisabled, which must be overridden because the base
                // version throws.
                14 -> listener.onApDisabled()
            }
        }
    }

    /**
     * From M on, it returns false unless a live activity holds ACCESS_WIFI_STATE, so a missing
     * permission looks the same as Wi-Fi being off. Any exception from the check or the read also
     * yields false.
     */
    fun isWifiEnabledSafe(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (activity == null || activity!!.isDestroyed ||
                    ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
                return false
            }
        }
        try {
            return wifiManager.isWifiEnabled
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return false
    }

    /**
     * Starts a scan now or schedules one DelayedScanRunnable 500 ms later. A direct scan needs the
     * clock past lastScanTime and Wi-Fi reading enabled. For example, a scan accepted at t=1000
     * blocks direct scans until after t=1500.
     */
    fun requestWifiScan() {
        if (activity == null || activity!!.isDestroyed) return
        if (!isWifiEnabledSafe()) {
            // Turns Wi-Fi on whenever it reads off, including when only the permission check
            // failed; the scan below still rechecks isWifiEnabledSafe.
            wifiManager.isWifiEnabled = true
        }

        if (lastScanTime < System.currentTimeMillis()) {
            Log.e("WifiApManager", "Hello Error in requestWiFiScan isWifiEnabled = ${isWifiEnabledSafe()}")
            if (isWifiEnabledSafe() && wifiManager.startScan()) {
                lastScanTime = System.currentTimeMillis() + 500
                scanScheduled = false
            } else if (!scanScheduled) {
                scanScheduled = true
                scanHandler?.postDelayed(DelayedScanRunnable(this, 3), 500)
            }
        } else if (!scanScheduled) {
            scanScheduled = true
            scanHandler?.postDelayed(DelayedScanRunnable(this, 3), 500)
        }
    }

    /**
     * Joins a WPA2 network only if some scan result's SSID contains ssid; empty or non-matching
     * scan results return null. On Q and later it delegates to connectViaNetworkRequest. Earlier,
     * it disables every saved network, removes saved app-hotspot entries containing ssid, adds a
     * fresh config and joins it through connectToNetworkId.
     */
    fun connectToWifiWithPassword(ssid: String, password: String, networkCallback: ConnectivityManager.NetworkCallback): String? {
        Log.d("WifiApManager", "Hello connectToOreoConfig $ssid")
        val scanResults = wifiManager.scanResults
        if (scanResults == null || scanResults.size == 0) return null

        // Find target network in scan results
        scanResults.find { it.SSID.contains(ssid) } ?: return null

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectViaNetworkRequest(ssid, password, networkCallback)
        } else {
            // Disable saved networks and remove stale app hotspot entries for this SSID
            val networks = wifiManager.configuredNetworks
            if (networks != null) {
                for (wifiNetwork in networks) {
                    wifiManager.disableNetwork(wifiNetwork.networkId)
                    val ssidConfigured = wifiNetwork.SSID
                    // Removal needs both tests, so a saved user network whose name contains ssid
                    // is only disabled, not deleted.
                    if (isAppHotspotSsid(ssidConfigured) && ssidConfigured.contains(ssid)) {
                        wifiManager.removeNetwork(wifiNetwork.networkId)
                    }
                }
            }

            val newConfiguration = WifiConfiguration()
            // WifiConfiguration takes the SSID and passphrase in quotes; this quoted SSID is also
            // what appears in the returned string.
            newConfiguration.SSID = "\"" + ssid + "\""
            newConfiguration.preSharedKey = "\"" + password + "\""
            newConfiguration.allowedProtocols.set(1)
            newConfiguration.allowedKeyManagement.set(1)
            newConfiguration.status = 2
            newConfiguration.allowedGroupCiphers.set(2)
            newConfiguration.allowedGroupCiphers.set(3)
            newConfiguration.allowedKeyManagement.set(1)
            newConfiguration.allowedPairwiseCiphers.set(1)
            newConfiguration.allowedPairwiseCiphers.set(2)
            newConfiguration.allowedProtocols.set(1)
            newConfiguration.allowedProtocols.set(0)

            val netId = wifiManager.addNetwork(newConfiguration)
            connectToNetworkId(netId, newConfiguration.SSID)
        }
    }

    /**
     * Asks ConnectivityManager for a Wi-Fi network with this SSID and WPA2 passphrase. The outcome
     * arrives later through networkCallback, so the returned string only marks a pending request.
     * It dereferences activity, and every caller shown reaches it behind a Q check.
     */
    fun connectViaNetworkRequest(ssid: String, password: String, networkCallback: ConnectivityManager.NetworkCallback): String? {
        Log.e("WifiApManager", "Hello Error in connectToAndroidQ $ssid")
        val wifiNetworkSpecifier = WifiNetworkSpecifier.Builder().run {
            setSsid(ssid)
            setWpa2Passphrase(password)
            build()
        }

        val request = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            setNetworkSpecifier(wifiNetworkSpecifier)
        }.build()

        val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null) {
            connectivityManager.requestNetwork(request, networkCallback)
            // For example, ssid PhoneSwitch gives PhoneSwitch:WAITING_FOR_CONNECTION, unlike the
            // :CONNECTED suffix from the legacy path.
            return "$ssid:WAITING_FOR_CONNECTION"
        }
        return null
    }

    /**
     * Legacy join: it disconnects, disables every saved network so none competes, then enables
     * netId, saves and reconnects. Success needs all three calls to return true; it then records
     * netId and returns the SSID as given, quotes included, plus :CONNECTED. Otherwise
     * connectedNetworkId becomes -1 and the result is null.
     */
    fun connectToNetworkId(netId: Int, ssid: String): String? {
        wifiManager.disconnect()

        val networks = wifiManager.configuredNetworks
        if (networks != null) {
            for (wifiNetwork in networks) {
                wifiManager.disableNetwork(wifiNetwork.networkId)
            }
        }
        wifiManager.disconnect()

        Log.d("WifiApManager", "Hello WifiApManager.connectToWifi $ssid")
        val enableReturn = wifiManager.enableNetwork(netId, true)
        val saveReturn = wifiManager.saveConfiguration()
        val reconnect = wifiManager.reconnect()
        Log.e("WifiApManager", "Hello Error in connectToWifi $enableReturn $saveReturn $reconnect")

        if (enableReturn && saveReturn && reconnect) {
            connectedNetworkId = netId
            return "$ssid:CONNECTED"
        }

        connectedNetworkId = -1
        return null
    }

    /**
     * Takes the first scan result that isPhoneSwitchSsid accepts; if that SSID also passes
     * isAppHotspotSsid, it is returned without connecting. Otherwise the method joins the network
     * named PhoneSwitch: on older releases it reuses the first saved PhoneSwitch entry, quoted or
     * not, or adds a new one, then calls connectToNetworkId.
     */
    fun connectToNetwork(networkCallback: ConnectivityManager.NetworkCallback): String? {
        val scanResults = wifiManager.scanResults
        if (scanResults == null || scanResults.size == 0) {
            Log.e("WifiApManager", "Hello Error in connectToNetwork scan result Zero ")
            return null
        }

        val ssid = scanResults
            .firstOrNull { isPhoneSwitchSsid(it.SSID) }
            ?.SSID ?: run {
                Log.e("WifiApManager", "Hello Error in connectToNetwork No App hotSpot ")
                return null
            }

        // An app hotspot SSID is handed back to the caller as is
        if (isAppHotspotSsid(ssid)) return ssid

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The request uses the fixed name PhoneSwitch and an empty passphrase, not the scanned
            // SSID.
            connectViaNetworkRequest("PhoneSwitch", "", networkCallback)
        } else {
            var netId = -1
            var ssidConfig: String? = null

            val networks = wifiManager.configuredNetworks
            if (networks != null) {
                for (wifiNetwork in networks) {
                    // The netId check keeps the first match, while the loop still disables every
                    // saved network.
                    if (netId == -1) {
                        val configSsid = wifiNetwork.SSID
                        if (configSsid != null && (configSsid == "PhoneSwitch" || configSsid == "\"PhoneSwitch\"")) {
                            netId = wifiNetwork.networkId
                            ssidConfig = configSsid
                        }
                    }
                    wifiManager.disableNetwork(wifiNetwork.networkId)
                }
            }
            if (netId == -1) {
                val newPhoneSwitchConfig = WifiConfiguration()
                newPhoneSwitchConfig.SSID = "\"PhoneSwitch\""
                newPhoneSwitchConfig.priority = 40
                newPhoneSwitchConfig.allowedAuthAlgorithms.set(0)
                newPhoneSwitchConfig.allowedProtocols.set(1)
                newPhoneSwitchConfig.allowedProtocols.set(0)
                newPhoneSwitchConfig.allowedKeyManagement.set(0)
                ssidConfig = newPhoneSwitchConfig.SSID
                netId = wifiManager.addNetwork(newPhoneSwitchConfig)
            }
            // ssidConfig is set whenever netId is, from either the saved entry or the new config,
            // so the assertion holds.
            connectToNetworkId(netId, ssidConfig!!)
        }
    }

    fun scanArpTable(clientScanCallback: ReceiverShareActivity.ClientScanCallback) {
        try {
            val process = Runtime.getRuntime().exec("ip neigh")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            while (true) {
                val line = bufferedReader.readLine() ?: break
                if (!line.contains("FAILED")) {
                    // dropLastWhile removes the trailing empty string left by a trailing space.
                    val split = line.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                    if (split.size > 4 && split[0].matches("([0-9]{1,3}\\.){3}[0-9]{1,3}".toRegex())) {
                        val ip = split[0]
                        val mac = split[4]
                        if (InetAddress.getByName(ip).isReachable(300)) {
                            postScanResult(clientScanCallback, ClientScanResult(ip, mac, split[2]))
                        }
                    }
                }
            }
            // The error stream is drained after stdout and its content discarded.
            val bufferedReader2 = BufferedReader(InputStreamReader(process.errorStream))
            while (true) {
                bufferedReader2.readLine() ?: break
            }
            bufferedReader.close()
            bufferedReader2.close()
            process.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after both success and exception, so the callback gets a closing null as long as
        // activity is set.
        postScanResult(clientScanCallback, null)
    }

    /**
     * Hands each result to a ClientFoundRunnable on the main thread; while activity is null,
     * results are dropped.
     */
    fun postScanResult(clientScanCallback: ReceiverShareActivity.ClientScanCallback, clientScanResult: ClientScanResult?) {
        if (activity != null) {
            if (mainHandler == null) mainHandler = Handler(Looper.getMainLooper())
            mainHandler!!.post(ClientFoundRunnable(3, clientScanResult, clientScanCallback))
        }
    }

    /**
     * Toggles the hotspot through reflected setWifiApEnabled with a config named PhoneSwitch and
     * returns that call's result, or false on any reflection failure. Enabling first turns client
     * Wi-Fi off if it reads on and calls the method with false before true. Disabling then tries
     * to restore defaultApConfig through setWifiApConfiguration.
     */
    fun setApEnabled(enabled: Boolean): Boolean {
        if (enabled && isWifiEnabledSafe()) {
            wifiManager.setWifiEnabled(false)
        }

        try {
            val method: Method = wifiManager.javaClass.getMethod(
                "setWifiApEnabled", WifiConfiguration::class.java, java.lang.Boolean.TYPE
            )
            val configuration = WifiConfiguration()
            configuration.SSID = "PhoneSwitch"
            configuration.allowedAuthAlgorithms.set(0)
            configuration.allowedProtocols.set(1)
            configuration.allowedProtocols.set(0)
            configuration.allowedKeyManagement.set(0)
            if (enabled) {
                method.invoke(wifiManager, configuration, false)
            }
            val stateRetry = method.invoke(wifiManager, configuration, enabled) as Boolean

            if (!enabled) {
                Log.d("WifiApManager", "Hello WifiApManager.setWifiApEnabled default :$defaultApConfig")
                if (defaultApConfig != null) {
                    var success = false
                    try {
                        success = wifiManager.javaClass.getMethod("setWifiApConfiguration", WifiConfiguration::class.java).invoke(wifiManager, defaultApConfig) as Boolean
                    } catch (e: Exception) {
                        Log.e(WifiApManager::class.java.toString(), "", e)
                    }
                    // The saved config is cleared only after a successful write, so a later
                    // disable retries the restore.
                    if (success) defaultApConfig = null
                    Log.d("WifiApManager", "Hello WifiApManager.setWifiApEnabled default set :$success")
                }
            }
            return stateRetry
        } catch (e2: Exception) {
            println("exception inside wifiapmanager ${e2.cause}")
            e2.printStackTrace()
            return false
        }
    }

    /**
     * Base for the listener given to ApStateReceiver. Its disabled branch also casts the listener
     * to ReceiverHotspotCallback, so other subclasses fail there.
     */
    @TargetApi(Build.VERSION_CODES.O)
    open class HotspotCallback : WifiManager.LocalOnlyHotspotCallback() {
        open fun onApDisabled() {
            throw NullPointerException()
        }
    }
}
