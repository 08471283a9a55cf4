/*
 * Runs the receiving side of a device-to-device share: it brings up a Wi-Fi hotspot, finds devices
 * that join it, and opens a socket connection to each new one. Connection threads report back
 * through TransferMessageHandler as Bundles keyed by "TYPE". The handler routes progress,
 * next-file, completion, disconnect and error events to TransferManager, worker threads or
 * broadcasts, branching on platformType. When a LIST_TRANSFER arrives, showTransferList reads the
 * file list, seeds TransferManager and swaps the radar and QR views for a ReceiverShareFragment.
 * Discovery loops through scheduleRescan and startReceiving until a transfer starts; stopScanning,
 * cleanupNetwork and onDestroy tear the session down and null messageHandler, which stops that
 * loop.
 */
package com.evdadex.share.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.ralrovo.phoneswitch.ui.activities.dashboard.ClickObserver
import com.evdadex.share.R
import com.evdadex.share.connection.ClientScanResult
import com.evdadex.share.models.DeviceInfo
import com.evdadex.share.models.FileData
import com.evdadex.share.models.FileDataArrayModel
import com.evdadex.share.services.IPDetectService
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.FileUtils
import com.evdadex.share.util.Marker
import com.evdadex.share.util.PauseDataStore
import com.evdadex.share.util.PreferencesHolder
import com.evdadex.share.util.WifiApManager
import com.evdadex.share.util.WifiResetTask
import com.evdadex.share.util.launchWhenResumed
import com.evdadex.share.views.RadarScanView
import callbacks.ActionListener
import app.filelist.SelectionClickListener
import app.gallery.model.CategoryData
import app.listeners.CheckBoxClickListener
import app.share.net.ClientThread
import app.share.net.DeviceConnection
import app.share.receive.ClientConnector
import app.share.receive.ShareReceivingThread
import app.sender.SenderService
import app.sharing.ReceiverShareFragment
import app.dispatch.PayloadSigner
import app.dispatch.TransferManager

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

import kotlinx.coroutines.Job

import org.apache.commons.io.IOUtils

/**
 * Holds all session state in mutable fields that the nested handler, tasks and receivers reach
 * through the activity. On API 26 and later, startScanning stores this as actionListener before
 * requesting storage permissions. onStart2 and onStop2 are the overrides that start the local-only
 * hotspot and end the share.
 */
open class ReceiverShareActivity : BaseShareActivity(), ActionListener {

    /**
     * Also acts as the "session alive" flag. onDeviceFound, startReceiving and scheduleRescan do
     * nothing while it is null, and cleanupNetwork and onDestroy set it back to null.
     */
    var messageHandler: TransferMessageHandler? = null
    @JvmField
    var wifiHelper: WifiApManager? = null
    /**
     * Created and started only in onHotspotReady, and only when none exists. It is cancelled and
     * cleared by stopScanning and whenever a transfer list is shown, so at most one instance is
     * alive.
     */
    var timeoutTimer: TimeoutTimer? = null
    @JvmField
    var connectionSession: DeviceConnection? = null
    @JvmField
    var transferSession: ReceiverShareFragment? = null
    /**
     * Keyed by peer ip and filled from DEVICE_INFO messages. showTransferList reads the remote
     * name and picture path from it, and DEVICE_DISCONNECTED removes the entry.
     */
    var deviceInfoMap: HashMap<String?, ClientScanResult?>? = null
    @JvmField
    var statusText: TextView? = null
    var deviceNameText: TextView? = null
    var avatarView: ImageView? = null
    var hintImage: ImageView? = null
    @JvmField
    var radarView: RadarScanView? = null
    @JvmField
    var transferList: ArrayList<FileData>? = null
    @JvmField
    var remoteDeviceName: String? = null
    @JvmField
    var remotePicPath: String? = null
    /**
     * IPs that onDeviceFound has already started connecting to. A repeated scan hit for the same
     * ip is ignored until a DEVICE_DISCONNECTED removes the ip again.
     */
    var connectingIps: HashSet<String?>? = null
    /**
     * One DeviceConnection per peer ip, written by onDeviceFound. showTransferList reads from it
     * and DEVICE_DISCONNECTED removes from it.
     */
    var connectionMap: HashMap<String?, DeviceConnection?>? = null
    var listContainer: View? = null
    var isStarted: Boolean = false
    /**
     * Keeps scans from overlapping. startReceiving sets it before starting a scan; scheduleRescan
     * clears it before posting the next round.
     */
    var isScanning: Boolean = false
    /**
     * The mobile-data confirmation dialog built in onCreate. onRestart dismisses it and starts
     * scanning once mobile data is off.
     */
    @JvmField
    var progressDialog3: AlertDialog? = null
    /**
     * While this is non-null, onStart2 returns early instead of asking for another local-only
     * hotspot.
     */
    @JvmField
    var hotspotReservation: WifiManager.LocalOnlyHotspotReservation? = null
    var gson: Gson? = null
    @JvmField
    var scanReceiver: ScanResultReceiver? = null
    /**
     * Coroutine started by startReceiving on API 30 and later. It is cancelled before a
     * replacement is launched, when the scan-finished broadcast arrives, and in onDestroy.
     */
    var resumeJob: Job? = null
    /**
     * Copied from PayloadSigner.prefix in onCreate. The code compares it with IOS_SENDER,
     * IOS_RECEIVER and ANDROID_RECEIVER; any other value falls into the else branches.
     */
    @JvmField
    var platformType: String? = null
    var interruptReceiver: ShareBroadcastReceiver? = null
    /**
     * Once true, onDeviceFound ignores new devices and scheduleRescan stops posting scans.
     * DEVICE_INFO sets it, as do LIST_TRANSFER in IOS_RECEIVER mode and the first next-file or
     * complete event that has to replay the list in iOS modes.
     */
    var isTransferring: Boolean = false
    /**
     * Lets TransferManager be seeded and the Sharing-initialized broadcast be sent only once per
     * activity instance. onCreate resets it.
     */
    var isSharingInitialized: Boolean = false
    /**
     * Files this device sends in IOS_SENDER mode. On resume they are filled from PauseDataStore;
     * onDeviceFound serialises them into the JSON transfer list it sends to each peer.
     */
    val mSelectedFiles: ArrayList<FileData> = ArrayList<FileData>()
    /**
     * Created in onCreate only for IOS_SENDER. onDeviceFound hands every new connection to it, so
     * it always holds the most recent one.
     */
    @JvmField
    var senderService: SenderService? = null
    var titleText: TextView? = null
    var stepOneText: TextView? = null
    var stepTwoText: TextView? = null
    var stepThreeText: TextView? = null
    var stepFourText: TextView? = null
    /**
     * Taken from the starting intent and copied into FileDataArrayModel.singleSharing. On the
     * receiving side that value is stored as TransferManager.isCancelled.
     */
    var isSingleSharing = false

    @JvmField
    var isStopped = false

    /** Receives the devices that an ARP scan finds; null ends the scan. */
    interface ClientScanCallback : Marker {
        fun onScanResult(result: ClientScanResult?)
    }

    /**
     * Loads the user's profile picture off the main thread. params[0] must be a non-null Context.
     * The weak reference lets the ImageView be collected if the screen goes away before loading
     * finishes.
     */
    class BitmapLoadTask(val imageViewRef: WeakReference<ImageView?>) : AsyncTask<Context?, Void?, Bitmap?>() {
        public override fun doInBackground(vararg params: Context?): Bitmap? {
            return AppUtils.getUserProfileBitmap(params[0]!!)
        }

        public override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // the avatar shown here is the picture sent to the peer with DEVICE_INFO
            if (bitmap != null) {
                imageViewRef.get()?.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Constructed in startScanning with the no-argument Handler constructor, so it binds to the
     * looper of the thread that creates it (the main thread there). activity must be assigned
     * before the first message arrives.
     */
    class TransferMessageHandler : Handler() {
        var activity: ReceiverShareActivity? = null

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Throws if a message arrives before activity is set. startScanning assigns it right
            // after constructing the handler.
            val activity = this.activity!!
            Log.d("ReceiverShareActivity", "Hello in handleMessage")

            val bundle = msg.getData()
            if (bundle == null) {
                return
            }

            // A message without a TYPE string is dropped without any effect.
            val shareType: String? = bundle.getString("TYPE")
            if (shareType == null) {
                return
            }
            Log.d(
                "ReceiverShareActivity",
                "Hello in handleMessage type = " + shareType + "  " + activity.transferSession
            )

            // This is a separate if, not part of the else-if chain below. A pause message is still
            // checked against the later types, none of which matches it.
            if (shareType.equals("FILE_TRANSFER_PAUSE")) {
                // The pause flag is forwarded to Receiver-Paused listeners under the key
                // isResumed.
                val pause: Boolean = bundle.getBoolean("TRANSFER_PAUSE")
                Log.d("ReceiverShareActivity", "Hello in handleMessage Pause" + pause)
                activity.sendBroadcast(
                    Intent("Receiver-Paused")
                        .putExtra("isResumed", pause)
                )
            }


            // In IOS_SENDER mode this device is the sender, so progress goes to
            // updateSendProgress. The flag passed to onProgressUpdate is true only in IOS_RECEIVER
            // mode.
            if (shareType.equals("FILE_TRANSFER_PROGRESS")) {
                if (activity.platformType.equals("IOS_SENDER")) {
                    TransferManager.getInstance(activity).updateSendProgress(bundle)
                } else if (activity.platformType.equals("IOS_RECEIVER")) {
                    TransferManager.getInstance(activity)
                        .onProgressUpdate(bundle, true)
                } else {
                    TransferManager.getInstance(activity)
                        .onProgressUpdate(bundle, false)
                }
            } else if (shareType.equals("NEXT_FILE_TRANSFER")) {
                // If no list is on screen yet, the last LIST_TRANSFER bundle kept by
                // ShareReceivingThread is shown first. isTransferring is set before
                // scheduleRescan, so that call only clears isScanning and posts no scan.
                if (activity.platformType.equals("IOS_SENDER")) {
                    if (activity.transferSession == null) {
                        activity.isTransferring = true
                        activity.scheduleRescan()
                        activity.showTransferList(ShareReceivingThread.lastBundle)
                    }

                    // POSITION 0 marks the first file, and its "name" entry becomes the remote
                    // device name. The default of -1 means a bundle without POSITION never
                    // matches.
                    if (bundle.getInt("POSITION", -1) == 0) {
                        activity.remoteDeviceName = bundle.getString("name")
                    }


                    // senderService is non-null in this branch only because onCreate creates it in
                    // IOS_SENDER mode.
                    Log.d(
                        "ReceiverShareActivity",
                        "Hello connectionDisconnected mSenderService " + activity.senderService!!.hasSession() + " " + activity.remoteDeviceName
                    )


                    // Work is moved off the main thread to a new thread per event. The third
                    // argument differs by branch: 0 for a next file, and 1 or 2 for the completion
                    // cases below.
                    Thread(
                        ShareStartTask(
                            activity,
                            bundle,
                            0
                        )
                    ).start()
                } else if (activity.platformType.equals("ANDROID_RECEIVER")) {
                    // ANDROID_RECEIVER also hands next-file events to a worker thread. In
                    // IOS_RECEIVER mode, and for any other platformType, NEXT_FILE_TRANSFER does
                    // nothing.
                    Thread(ShareRetryTask(activity, bundle, 0)).start()
                }
            } else if (shareType.equals("FILE_TRANSFER_COMPLETE")) {
                // Completion follows the same replay-then-dispatch pattern as next-file in both
                // iOS modes, but with a different task class per mode.
                if (activity.platformType.equals("IOS_SENDER")) {
                    if (activity.transferSession == null) {
                        activity.isTransferring = true
                        activity.scheduleRescan()
                        activity.showTransferList(ShareReceivingThread.lastBundle)
                    }

                    Thread(
                        ShareStartTask(
                            activity,
                            bundle,
                            1
                        )
                    ).start()
                } else if (activity.platformType.equals("IOS_RECEIVER")) {
                    if (activity.transferSession == null) {
                        activity.isTransferring = true
                        activity.scheduleRescan()
                        activity.showTransferList(ShareReceivingThread.lastBundle)
                    }
                    Log.d(
                        "ReceiverShareActivity",
                        "Hello fileTransfer categoryDataString iosPlatformType shareType = $shareType"
                    )
                    Thread(ShareRetryTask(activity, bundle, 1)).start()
                } else {
                    // Covers ANDROID_RECEIVER and any other platformType value.
                    Thread(
                        ShareStartTask(
                            activity,
                            bundle,
                            2
                        )
                    ).start()
                }
            } else if (shareType.equals("FILE_TRANSFER_CANCELED")) {
                // A sender-side cancel reaches the UI only through the Receiver-Paused broadcast,
                // with Transfer_Cancel set to "Sender".
                activity.sendBroadcast(
                    Intent("Receiver-Paused")
                        .putExtra("Transfer_Cancel", "Sender")
                )
            } else if (shareType.equals("LIST_TRANSFER")) {
                // Both branches show the list. Only IOS_RECEIVER also sets isTransferring here; in
                // the other modes DEVICE_INFO sets it.
                if (activity.platformType.equals("IOS_RECEIVER")) {
                    activity.isTransferring = true
                    Log.d(
                        "ReceiverShareActivity",
                        "Hello handleMessage isTransferring " + activity.isTransferring
                    )
                    activity.showTransferList(bundle)
                } else {
                    activity.showTransferList(bundle)
                }
            } else if (shareType.equals("DEVICE_DISCONNECTED")) {
                // The cancel reason names the side that dropped. IOS_SENDER reports "Sender", the
                // two receiver modes report "Receiver", and any other platformType broadcasts
                // nothing.
                if (activity.platformType.equals("IOS_SENDER")) {
                    activity.sendBroadcast(
                        Intent("Receiver-Paused")
                            .putExtra("Transfer_Cancel", "Sender")
                    )
                } else if (activity.platformType.equals("IOS_RECEIVER") || activity.platformType.equals(
                        "ANDROID_RECEIVER"
                    )
                ) {
                    activity.sendBroadcast(
                        Intent("Receiver-Paused")
                            .putExtra("Transfer_Cancel", "Receiver")
                    )
                }

                // Marking the fragment as inited makes handleBackPressed skip the cancel prompt
                // and go straight to the exit dialog.
                if (activity.transferSession != null) {
                    activity.transferSession!!.isInited = true
                }
                // Removing the ip from all three maps lets the same device be discovered and
                // connected again through onDeviceFound.
                val ip: String? = bundle.getString("ip")
                Log.d("ReceiverShareActivity", "Hello handleMessage DEVICE_DISCONNECTED " + ip)
                if (activity.connectionMap != null) {
                    activity.connectionMap!!.remove(ip)
                }
                if (activity.deviceInfoMap != null) {
                    activity.deviceInfoMap!!.remove(ip)
                }
                if (activity.connectingIps != null) {
                    activity.connectingIps!!.remove(ip)
                }
            } else if (shareType.equals("DEVICE_INFO")) {
                // Any device announcing itself stops further discovery, because onDeviceFound
                // returns early while isTransferring is true.
                activity.isTransferring = true
                // The fields are stored shifted: mac goes into name, the device name into type,
                // and the picture path into extra. showTransferList later reads type as the remote
                // name and extra as the picture path.
                val clientInfo = ClientScanResult()
                clientInfo.address = bundle.getString("ip")
                clientInfo.name = bundle.getString("mac")
                clientInfo.type = bundle.getString("name")
                clientInfo.extra = bundle.getString("pic")
                Log.d(
                    "ReceiverShareActivity",
                    "Hello handleMessage  DEVICE_INFO = " + clientInfo.type
                )
                if (activity.deviceInfoMap == null) {
                    activity.deviceInfoMap = HashMap<String?, ClientScanResult?>()
                }
                // A second DEVICE_INFO from the same ip replaces the earlier entry.
                activity.deviceInfoMap!!.put(clientInfo.address, clientInfo)
            } else if (shareType.equals("DEVICE_LOW_MEMORY")) {
                // Low memory on the peer only raises a dialog; the transfer state is not changed
                // here.
                activity.showMessageDialog(
                    R.string.dialog_message_low_memory,
                    android.R.string.ok, ReceiverDialogCallback(activity, 1)
                )
            } else if (shareType.equals("ERROR")) {
                // On error, the fragment is marked inited and the hotspot and connection are torn
                // down through stopScanning. Only non-iOS modes broadcast the cancel, and they
                // attach the Message itself as the Error extra.
                if (activity.transferSession != null) {
                    activity.transferSession!!.isInited = true
                }
                activity.stopScanning()
                if (!activity.platformType.equals("IOS_RECEIVER") && !activity.platformType.equals(
                        "IOS_SENDER"
                    )
                ) {
                    activity.sendBroadcast(
                        Intent("Receiver-Paused")
                            .putExtra("Transfer_Cancel", "Sender_Error")
                            .putExtra("Error", msg)
                    )
                }
            }
        }
    }

    /**
     * Receives broadcasts from IPDetectService scans. The activity is held weakly, so a broadcast
     * that arrives after the activity is gone is ignored.
     */
    class ScanResultReceiver : BroadcastReceiver {

        val activityRef: WeakReference<ReceiverShareActivity>

        constructor(activityRef: WeakReference<ReceiverShareActivity>) {
            this.activityRef = activityRef
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                val stopped: Boolean =
                    intent.getBooleanExtra("scan_finished", false)
                val deviceIpFound: Boolean =
                    intent.getBooleanExtra("device_ip_found", false)

                // When both extras are true, scan_finished wins, so a device reported in the same
                // intent is not handled.
                if (stopped) {
                    val activity = activityRef.get()
                    if (activity != null) {
                        if (activity.resumeJob != null && activity.resumeJob!!.isActive) {
                            activity.resumeJob!!.cancel()
                        }

                        // The receiver is unregistered after each finished scan, so it has to be
                        // registered again before the next one. Unregistering a receiver that is
                        // not registered throws IllegalArgumentException.
                        activity.unregisterReceiver(activity.scanReceiver)
                        activity.stopService(
                            Intent(
                                activity,
                                IPDetectService::class.java
                            )
                        )


                        // The scan loops back into startReceiving through scheduleRescan unless a
                        // transfer has already begun.
                        activity.scheduleRescan()
                    }
                } else if (deviceIpFound) {
                    val clientScanResult: ClientScanResult? =
                        intent.getParcelableExtra<ClientScanResult>("hotspot_IP_Client_Result")

                    if (clientScanResult != null) {
                        val activity = activityRef.get()
                        if (activity != null) {
                            Log.e(
                                "ReceiverShareActivity",
                                "Hello onServiceIPScanDeviceIpFound" + clientScanResult.address
                            )
                            activity.onDeviceFound(clientScanResult)
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses between two dialogs. The cancel prompt appears only when a list fragment exists, its
     * adapter is missing or disabled, the session is not yet inited, and the expected connector's
     * socket is open and connected. Otherwise the exit prompt appears. Example: with a fragment
     * present, adapter disabled, isInited false and a connected socket, the user is asked to
     * cancel; a null socket falls through to the exit prompt.
     */
    final override fun handleBackPressed() {
        val session = transferSession
        if (session != null) {
            val adapter = session.adapter
            var show_retry = false
            if ((if (adapter != null) !adapter.enabled else true) && !session.isInited) {
                // Requires connectionSession to be set whenever the fragment is. The Android path
                // of showTransferList sets both together.
                val connection = connectionSession!!
                // Android peers are checked through clientThread and iOS modes through
                // clientConnector, matching the connector onDeviceFound started. If the expected
                // connector is missing, the connection counts as gone.
                if (!PayloadSigner.prefix.equals("IOS_SENDER") && !PayloadSigner.prefix.equals("IOS_RECEIVER")) {
                    if (connection.clientThread != null) {
                        val socket: Socket? = connection.socket
                        if (socket == null || socket.isClosed || !connection.socket!!.isConnected) {
                            show_retry = true
                        }
                    } else {
                        show_retry = true
                    }
                } else if (connection.clientConnector != null) {
                    val socket: Socket? = connection.socket
                    if (socket == null || socket.isClosed || !connection.socket!!.isConnected) {
                        show_retry = true
                    }
                } else {
                    show_retry = true
                }
                // a live connection asks to cancel the running transfer
                if (!show_retry) {
                    showRetryDialog(
                        R.string.dialog_message_cancel,
                        R.string.yes,
                        R.string.no,
                        TransferCancelDialogCallback(this, 0)
                    )
                    return
                }
            }
        }
        showRetryDialog(
            R.string.exit_message,
            R.string.yes,
            R.string.no,
            ReceiverDialogCallback(this, 2)
        )
    }

    /**
     * The pre-API-26 teardown started by stopScanning. It turns the access point off in the
     * background, then runs cleanupNetwork on the main thread.
     */
    class HotspotDisableTask : AsyncTask<Any?, Any?, Any?> {
        public override fun doInBackground(vararg voids: Any?): Any? {
            // Returns false without touching Wi-Fi if the helper has already been collected.
            return wifiHelperRef.get() != null && wifiHelperRef.get()!!.setApEnabled(false)
        }

        public override fun onPostExecute(aBoolean: Any?) {
            super.onPostExecute(aBoolean as Boolean?)

            val activity = activityRef.get()
            // cleanupNetwork runs only after setApEnabled(false) has returned, so the receiver is
            // unregistered and the helper released after the disable.
            activity!!.cleanupNetwork()
        }

        val wifiHelperRef: WeakReference<WifiApManager>
        val activityRef: WeakReference<ReceiverShareActivity>

        constructor(
            wifiHelper: WifiApManager?,
            activity: ReceiverShareActivity?
        ) {
            wifiHelperRef = WeakReference<WifiApManager>(wifiHelper)
            activityRef = WeakReference<ReceiverShareActivity>(activity)
        }
    }

    /**
     * Releases network resources. Below API 26 it also runs WifiResetTask and turns station Wi-Fi
     * back on. It then clears the fields it used, so a second call, for example from onDestroy
     * after stopScanning, finds them null and does nothing.
     */
    fun cleanupNetwork() {
        if (wifiHelper != null) {
            if (Build.VERSION.SDK_INT < 26) {
                WifiResetTask(wifiHelper!!).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    ""
                )
                wifiHelper!!.wifiManager!!.setWifiEnabled(true)
            }

            val helper = wifiHelper!!
            val receiver = helper.receiver
            if (receiver != null) {
                // helper.receiver is assigned only after registerReceiver in onStart2, so a
                // non-null receiver here is one that was registered.
                unregisterReceiver(receiver)
            }
            helper.release()
        }
        if (connectionSession != null) {
            connectionSession!!.tearDown()
        }

        messageHandler = null
        wifiHelper = null
        connectionSession = null
    }

    /**
     * Starts at most one connection per ip while discovery is active. It then records the
     * connection in connectionMap, where showTransferList and DEVICE_DISCONNECTED find it.
     */
    fun onDeviceFound(device: ClientScanResult) {
        if (messageHandler == null) {
            return
        }

        if (isTransferring) {
            return
        }

        if (connectingIps == null) {
            connectingIps = HashSet<String?>()
        }
        if (connectingIps!!.contains(device.address)) {
            return
        }

        connectingIps!!.add(device.address)

        val ip = device.address
        Log.e("ReceiverShareActivity", "Hello Error in callReceiverService " + ip)

        // When showHotspotQrCode has tagged the name view with the SSID, the marker and SSID are
        // appended. Example: name "Phone" and tag "MyAp" give "PhoneOREOMyAp"; with no tag the
        // name is sent as is.
        var deviceName = deviceNameText!!.getText().toString()
        val tag = deviceNameText!!.getTag() as String?
        if (!TextUtils.isEmpty(tag)) {
            deviceName += "OREO" + tag
        }

        // Every connection shares the single messageHandler, so all peers' events arrive in
        // handleMessage and are told apart only by the ip in the bundle.
        val connection = DeviceConnection(messageHandler!!)
        if (senderService != null) {
            senderService!!.transferSession = connection
        }

        // In IOS_SENDER mode the first payload is this device's JSON file list. Otherwise the
        // connection carries the device name and avatar bitmap, and no pending bundle.
        if (platformType.equals("IOS_SENDER")) {
            val model = FileDataArrayModel()
            model.files = mSelectedFiles
            val info = DeviceInfo()
            info.deviceName = deviceName
            model.device = info
            model.singleSharing = isSingleSharing
            val json = Gson().toJson(model)

            // the transfer list is written to a file and sent like any other file
            var jsonFile: File? = null
            try {
                // The file is rewritten for each device, so the most recent selection is always
                // the one sent.
                val file = File(AppUtils.getCloneFolder(".Profiles"), "TransferFile.txt")
                if (file.exists()) {
                    file.delete()
                }
                Log.e("DeviceConnection", "saveIosTransferList " + json)
                BufferedOutputStream(FileOutputStream(file)).use { it.write(json.toByteArray()) }
                jsonFile = file
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // On a write failure the method returns before connecting. The ip is already in
            // connectingIps, so it is not retried until a disconnect removes it.
            if (jsonFile == null) {
                Log.e("ReceiverShareActivity", "Hello Error in callReceiverService ")
                return
            }
            Log.e(
                "SendingThread",
                "Hello Error in callReceiverService " + (jsonFile.length() / 1024L).toString()
            )


            // The list travels like an ordinary file. POSITION -1 and FOLDER_NAME LIST_TRANSFER
            // mark it, and the size is sent as a string.
            val sendBundle = Bundle()
            sendBundle.putString("TYPE", "LIST_TRANSFER")
            sendBundle.putInt("POSITION", -1)
            sendBundle.putString("FOLDER_NAME", "LIST_TRANSFER")
            sendBundle.putString("FILE_NAME", jsonFile.getName())
            sendBundle.putString("FILE_SIZE", jsonFile.length().toString())
            sendBundle.putSerializable("FILE_PATH", jsonFile)
            sendBundle.putString("PLATFORM", "Android")
            sendBundle.putSerializable("CATEGORY_DATA_STRING", "-1,-1,-1")

            connection.pendingBundle = sendBundle
        } else {
            connection.deviceName = deviceName
            // Requires avatarView to hold a BitmapDrawable, as BitmapLoadTask's setImageBitmap
            // provides. A missing drawable makes this cast fail.
            connection.thumbnail = (avatarView!!.getDrawable() as BitmapDrawable).getBitmap()
            connection.pendingBundle = null
        }

        Log.e("DeviceConnection", "Hello Error in connectToServer ip = " + ip)
        try {
            val address = InetAddress.getByName(ip)
            if (!PayloadSigner.prefix.equals("IOS_SENDER") && !PayloadSigner.prefix.equals("IOS_RECEIVER")) {
                // Both connector kinds use port 32988 and get ten attempts. The connector runs on
                // its own thread and reports through the connection's handler.
                val clientThread = ClientThread(connection, address, 32988)
                connection.clientThread = clientThread
                clientThread.retriesLeft = 10
                Thread(clientThread).start()
            } else {
                val clientWorker = ClientConnector(connection, address, 32988)
                connection.clientConnector = clientWorker
                clientWorker.retriesLeft = 10
                Thread(clientWorker).start()
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        }

        // The connection is recorded even when address resolution threw, so the map can hold an
        // entry with no connector.
        if (connectionMap == null) {
            connectionMap = HashMap<String?, DeviceConnection?>()
        }
        connectionMap!!.put(ip, connection)
    }

    /**
     * Stops discovery in two ways: it cancels the timeout and radar, then tears down the hotspot
     * in a way that depends on the API level.
     */
    fun stopScanning() {
        if (timeoutTimer != null) {
            timeoutTimer!!.cancel()
        }
        timeoutTimer = null

        if (statusText != null) {
            statusText!!.setText(this.getString(R.string.status_stop_receiver))
        }

        if (radarView != null) {
            radarView!!.stop()
        }

        // On API 26 and later, when called on the UI thread, runOnUiThread runs the close task
        // immediately, so the hotspot closes before cleanupNetwork. Below 26, cleanup waits for
        // the asynchronous disable.
        if (Build.VERSION.SDK_INT >= 26) {
            // local-only hotspot
            this.runOnUiThread(CloseHotspotTask(this))

            cleanupNetwork()
        } else {
            // stop the hotspot in the background
            HotspotDisableTask(wifiHelper, this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                ""
            )
        }
    }

    /**
     * Creates the message handler once, shows the radar, then follows the API-specific path to a
     * running hotspot.
     */
    fun startScanning() {
        if (messageHandler == null) {
            val handler: TransferMessageHandler = TransferMessageHandler()
            handler.activity = this
            messageHandler = handler
        }

        radarView!!.setVisibility(View.VISIBLE)
        listContainer!!.setVisibility(View.GONE)

        val radar = radarView!!
        // Posts the rotation only if the radar was stopped. Posting it again while it runs would
        // queue a second copy.
        if (radar.stopped) {
            radar.handler.post(radar.rotateRunnable)
        }
        radar.stopped = false

        statusText!!.setText(
            this.resources
                .getString(R.string.status_start_receiver) + "PhoneSwitch)"
        )

        // API 26 and later returns here without creating WifiApManager; onStart2 creates it when
        // the hotspot is requested.
        if (Build.VERSION.SDK_INT >= 26) {
            actionListener = this
            requestStoragePermissions()
            return
        }

        if (wifiHelper == null) {
            val helper = WifiApManager(this.applicationContext)
            helper.activity = this
            wifiHelper = helper
        }

        // Before API 26, the AP is enabled in the background, and onHotspotReady or a failure
        // message follows on the main thread.
        HotspotCheckTask(wifiHelper, this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            ""
        )
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiver_share)

        val toolbar = findViewById<Toolbar>(R.id.receiver_toolbar)
        setSupportActionBar(toolbar)

        isSharingInitialized = false
        scanReceiver = ScanResultReceiver(WeakReference<ReceiverShareActivity>(this))
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        gson = GsonBuilder().create()
        val intent = getIntent()

        // The mode is fixed for the life of the activity and steers every branch in the handler
        // and in showTransferList.
        platformType = PayloadSigner.prefix

        isSingleSharing =
            intent.getBooleanExtra("isSingleSharing", false)

        radarView = findViewById<RadarScanView>(R.id.receiver_scan_view)
        avatarView = findViewById<ImageView>(R.id.receiver_avatar_small)
        hintImage = findViewById<ImageView>(R.id.hint_receiver_share)
        statusText = findViewById<TextView>(R.id.status_receiver_share)
        deviceNameText = findViewById<TextView>(R.id.textKMCDevice)
        listContainer = findViewById<View>(R.id.receiver_container_list)

        titleText = findViewById<TextView>(R.id.tvInstructionsTitle)
        stepOneText = findViewById<TextView>(R.id.tvInstruction1)
        stepTwoText = findViewById<TextView>(R.id.tvInstruction2)
        stepThreeText = findViewById<TextView>(R.id.tvInstructionsStatus)
        stepFourText = findViewById<TextView>(R.id.tvInstruction4)
        val llInstructions = findViewById<LinearLayout>(R.id.llInstructions)
        if (platformType.equals("IOS_SENDER")) {
            titleText!!.setText(resources.getString(R.string.ios_sender_instruction))
            stepOneText!!.setText(resources.getString(R.string.wifi_settings))
            stepTwoText!!.setText(resources.getString(R.string.are_you_connected_to_pi_switch_wifi_network))
            stepThreeText!!.setText(resources.getString(R.string.pi_switch_is_looking))
            stepFourText!!.setText(resources.getString(R.string.at_pi_switch_will_start_showing))
        } else if (platformType.equals("IOS_RECEIVER")) {
            titleText!!.setText(resources.getString(R.string.ios_receiver_instruction))
            stepOneText!!.setText(resources.getString(R.string.wifi_hotspot_))
            stepTwoText!!.setText(resources.getString(R.string.are_you_connected_to_receiver_s_hotspot))
            stepThreeText!!.setText(resources.getString(R.string.pi_switch_will_start_showing_available_receivers))
        } else {
            titleText!!.setText(resources.getString(R.string.android_instruction))
            stepOneText!!.setText(resources.getString(R.string.look_at_your_phone))
            stepTwoText!!.setText(resources.getString(R.string.are_you_connected_to_receiver_s_hotspot))
            stepThreeText!!.setText(resources.getString(R.string.pi_switch_will_start_showing_available_receivers))
        }


        // An empty or missing user name is replaced with the capitalised manufacturer name, so the
        // name view and the name sent to peers are never blank.
        if (PreferencesHolder.getInstance(this).getUserName() == null || PreferencesHolder.getInstance(
                this
            ).getUserName().equals("")
        ) {
            val preferencesHolder = PreferencesHolder.getInstance(this)
            val deviceName = AppUtils.capitalize(Build.MANUFACTURER)
            val editor: SharedPreferences.Editor = preferencesHolder.preferences.edit()
            editor.putString("user_name", deviceName)
            editor.commit()
        }

        if (platformType.equals("IOS_SENDER")) {
            if (senderService == null) {
                senderService = SenderService(this, null)
            }
            // Resume path: pause data is loaded by the required "key" extra. If it holds no files,
            // a not-resumable dialog is shown, and TransferManager still receives the now empty
            // list.
            if (intent.getBooleanExtra("isResume", false)) {
                val key = getIntent().getStringExtra("key")
                PauseDataStore.init(this)
                val data = PauseDataStore.loadPauseData(key!!)
                val manager = TransferManager.getInstance(applicationContext)
                manager.setFolders(data.folders)
                mSelectedFiles.clear()
                val files = data.files
                if (files != null && files.size > 0) {
                    mSelectedFiles.addAll(files)
                    val estimateTime = mSelectedFiles[0].artist
                } else {
                    showMessageDialog(
                        R.string.could_not_resume,
                        R.string.transfer_has_ended_since_it_s_not_resumable,
                        TransferCancelDialogCallback(this, 1)
                    )
                }
                manager.fileDataList = mSelectedFiles
                manager.fileListLiveData.value = mSelectedFiles
            } else {
                // For a fresh send, the file list reaches the activity through the LiveData
                // observer instead of PauseDataStore.
                val fileListLiveData: LiveData<*> = TransferManager.getInstance(applicationContext).fileListLiveData
                fileListLiveData.observe(this, ClickObserver(1, this, fileListLiveData))
            }
        }

        // The avatar loads asynchronously. onDeviceFound reads its drawable later, so discovery
        // relies on this load having finished.
        val imageViewWeakReference = WeakReference(avatarView)
        BitmapLoadTask(imageViewWeakReference).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            this
        )

        val name = PreferencesHolder.getInstance(this).getUserName()
        if (!TextUtils.isEmpty(name)) {
            deviceNameText!!.setText(name)
        }

        // Start rules: API 26 and later always scans. Older versions scan when the "don't ask"
        // preference is set (toasting if mobile data is on) or when mobile data is off; otherwise
        // they ask first. Example: API 25, preference false and mobile data on shows the dialog
        // and does not scan yet.
        if (Build.VERSION.SDK_INT >= 26) {
            startScanning()
        } else if (getSharedPreferences("prefs_local_share", MODE_PRIVATE).getBoolean(
                "TO_SHOW_DATA_DIALOG", false
            )
        ) {
            startScanning()
            if (AppUtils.isMobileConnected(this)) {
                showToast(getString(R.string.data_connected))
            }
        } else if (!AppUtils.isMobileConnected(this)) {
            startScanning()
        } else {
            // mobile data is on: ask the user before starting the hotspot
            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.dialog_data, null, false)

            dialogBuilder.setView(dialogView)

            val chkDataConnection = dialogView.findViewById<CheckBox>(R.id.ch_data_connection)!!
            val cancelBtn = dialogView.findViewById<Button>(R.id.btn_cancel)!!
            val confirmBtn = dialogView.findViewById<Button>(R.id.btn_confirm)!!

            chkDataConnection.setOnCheckedChangeListener(DataDialogCheckListener(this))
            cancelBtn.setOnClickListener(DialogDismissListener(this))
            confirmBtn.setOnClickListener(CheckBoxClickListener(this, 7))
            progressDialog3 = dialogBuilder.create()
            progressDialog3!!.setCancelable(false)
            progressDialog3!!.setCanceledOnTouchOutside(false)
            progressDialog3!!.show()
        }


        // The interrupt receiver is not exported, so only this app's broadcasts reach it.
        // onDestroy unregisters it.
        val receiver = ShareBroadcastReceiver(this, 0)
        interruptReceiver = receiver
        ContextCompat.registerReceiver(
            this,
            receiver,
            IntentFilter("Sharing-Interupt"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Runs stopScanning again, which is harmless after an earlier cleanup because cleanupNetwork
     * skips nulled fields. It then drops every view and session reference.
     */
    public final override fun onDestroy() {
        super.onDestroy()

        if (resumeJob != null && resumeJob!!.isActive) {
            resumeJob!!.cancel()
        }
        stopScanning()

        avatarView = null
        statusText = null
        deviceNameText = null
        radarView = null

        progressDialog3 = null
        messageHandler = null
        wifiHelper = null
        timeoutTimer = null
        connectionSession = null
        transferSession = null
        deviceInfoMap = null
        connectingIps = null
        connectionMap = null
        transferList = null
        listContainer = null

        // Both calls only request a collection and do not force one.
        val runtime = Runtime.getRuntime()
        runtime.gc()
        System.gc()

        if (interruptReceiver != null) {
            unregisterReceiver(interruptReceiver)
        }
        // The IP scan service is stopped even if a scan-finished broadcast has already stopped it.
        stopService(Intent(this, IPDetectService::class.java))
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                handleBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads the peer's file list from the file path in the bundle's "pic" entry. Android peers
     * send Java-serialised FileData lists; the iOS modes use a JSON FileDataArrayModel. It then
     * installs a new ReceiverShareFragment.
     */
    fun showTransferList(bundle: Bundle?) {
        Log.e("ReceiverShareActivity", "Hello Error in onStartListTransfer " + transferSession)
        if (bundle == null) {
            return
        }

        val picPath = bundle.getString("pic")
        val ip = bundle.getString("ip")

        if (!platformType.equals("IOS_SENDER") && !platformType.equals("IOS_RECEIVER")) {
            val file = File(picPath!!)
            var list: ArrayList<FileData>?
            try {
                // Deserialisation goes through openFileListStream, so a stream naming other
                // classes fails, is caught below, and leaves list null.
                @Suppress("UNCHECKED_CAST")
                list = FileInputStream(file).use { fis ->
                    openFileListStream(fis).use { it.readObject() }
                } as ArrayList<FileData>?
            } catch (e: Exception) {
                e.printStackTrace()
                list = null
            }

            Log.d("ReceiverShareActivity", "Hello in handleMessage showTransferList")

            // Both maps must already exist, filled by onDeviceFound and DEVICE_INFO; otherwise the
            // list is only logged and nothing is shown.
            if (connectionMap != null && deviceInfoMap != null) {
                connectionSession = connectionMap!!.get(ip)
                val result = deviceInfoMap!!.get(ip)
                if (!isSharingInitialized) {
                    isSharingInitialized = true

                    val transferManager: TransferManager =
                        TransferManager.getInstance(applicationContext)
                    transferManager.fileDataList = list
                    transferManager.fileListLiveData.value = list
                    val type: Type = object : TypeToken<HashMap<String, CategoryData>>() {
                    }.type
                    // The first file's checksum field carries the JSON category map, and its
                    // favorite flag becomes TransferManager.isCancelled.
                    if (list != null && list.size > 0) {
                        try {
                            val map: HashMap<String, CategoryData>? =
                                gson!!.fromJson<HashMap<String, CategoryData>>(list[0].checksum, type)
                            transferManager.isCancelled = list[0].favorite
                            transferManager.setFolders(map!!)
                            val estimateTime = list[0].artist
                        } catch (e: JsonSyntaxException) {
                            // fall back to an empty folder map
                            Log.e(
                                "ReceiverShareActivity",
                                "JSON parsing error: " + e.message + " for data: " + (if (list[0].checksum != null)
                                    list[0].checksum!!.substring(
                                        0,
                                        Math.min(100, list[0].checksum!!.length)
                                    ) + "..."
                                else "null")
                            )
                            transferManager.isCancelled = list[0].favorite
                            transferManager.setFolders(HashMap<String, CategoryData>())
                            try {
                                val estimateTime = list[0].artist
                            } catch (ignored: Exception) {
                                Log.e(
                                    "ReceiverShareActivity",
                                    "Error getting estimate time: " + ignored.message
                                )
                            }
                        }
                    }
                    sendBroadcast(
                        Intent("Sharing-initialized")
                            .putExtra("SharingType", "Receiving")
                    )
                }
                // Even after initialisation, each later list replaces the fragment with a new
                // instance and the radar stays stopped.
                transferList = list
                if (timeoutTimer != null) {
                    timeoutTimer!!.cancel()
                }
                timeoutTimer = null
                radarView!!.stop()
                transferSession = ReceiverShareFragment()
                showTransferSession()
                // The remote name and picture come from the DEVICE_INFO entry stored for the same
                // ip.
                remoteDeviceName = result!!.type
                remotePicPath = result.extra
            } else {
                Log.e(
                    "ReceiverShareActivity",
                    "Error in showTransferList Objects should not be null here"
                )
            }
        } else {
            // In iOS modes the bundle's path points to a JSON file, which is parsed leniently. A
            // missing file or a parse failure shows nothing.
            Log.e("ReceiverShareActivity", "Hello Error in showIosTransferList")
            if (File(picPath!!).exists()) {
                val file = File(picPath)
                var model: FileDataArrayModel?
                try {
                    val s = FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
                    Log.e("ReceiverShareActivity", "Hello readIosTransferList " + s)
                    model = GsonBuilder().setLenient().create().fromJson(s, FileDataArrayModel::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    model = null
                }
                if (model != null) {
                    if (!isSharingInitialized) {
                        isSharingInitialized = true
                        val files = model.files
                        if (files != null) {
                            Log.d(
                                "ReceiverShareActivity",
                                "Hello in handleMessage showIosTransferList" + files[0].checksum
                            )
                            val type: Type = object : TypeToken<HashMap<String, CategoryData>>() {
                            }.type
                            val map: HashMap<String, CategoryData>? =
                                gson!!.fromJson<HashMap<String, CategoryData>>(files[0].checksum, type)
                            val data = files[0]
                            // keep only known categories, in the order of the resource array
                            val categoryKeys = resources.getStringArray(R.array.transfer_category_order)
                            // Categories are filtered and ordered by the resource array. Example:
                            // order ["photo","video"] and a map holding video and contact give
                            // {video}, totalSize is video's size alone, and contact is dropped.
                            val orderedMap: HashMap<String, CategoryData> = LinkedHashMap<String, CategoryData>()
                            var totalSize = 0L
                            for (key in categoryKeys) {
                                if (map!!.containsKey(key)) {
                                    totalSize += map[key]!!.totalSize
                                    orderedMap.put(key, map[key]!!)
                                }
                            }
                            // The summed size is written into the first file so later readers see
                            // the total for the filtered categories only.
                            data.totalSize = totalSize
                            val manager = TransferManager.getInstance(applicationContext)
                            manager.setFolders(orderedMap)
                            Log.d("Sharing Type", "Quillonnnaaa " + model.singleSharing!!)
                            manager.isCancelled = model.singleSharing!!
                            manager.fileDataList = files
                            manager.fileListLiveData.value = files
                            Log.d(
                                "ReceiverShareActivity",
                                "Hello in handleMessage totalSize " + files[0].totalSize + " Size in Mb "
                                        + FileUtils.formatFileSize(files[0].totalSize)
                            )
                            val estimateTime = files[0].artist
                            remoteDeviceName = model.device!!.deviceName
                        }
                        // Sharing-initialized reports "Send" in IOS_SENDER mode and "Receiving" in
                        // all other modes.
                        if (platformType.equals("IOS_SENDER")) {
                            sendBroadcast(
                                Intent("Sharing-initialized")
                                    .putExtra("SharingType", "Send")
                            )
                        } else {
                            sendBroadcast(
                                Intent("Sharing-initialized")
                                    .putExtra("SharingType", "Receiving")
                            )
                        }
                    }
                    transferList = model.files
                    if (timeoutTimer != null) {
                        timeoutTimer!!.cancel()
                    }
                    timeoutTimer = null
                    if (radarView != null) {
                        radarView!!.stop()
                    }
                    transferSession = ReceiverShareFragment()
                    showTransferSession()
                    Log.d(
                        "ReceiverShareActivity",
                        "Hello in handleMessage showTransferList mReceiverShareFragment" + transferSession
                    )
                }
            }
        }
    }

    /**
     * Builds an ObjectInputStream that refuses any class outside java.* and FileData's own
     * package. Array descriptors are unwrapped first. Example: "[Lcom.x.FileData;" is checked as
     * "com.x.FileData", "java.util.ArrayList" passes, and a primitive array such as "[I" goes
     * straight to the default resolver.
     */
    private fun openFileListStream(input: InputStream): ObjectInputStream {
        val modelPackage = FileData::class.java.name.substringBeforeLast('.') + "."
        return object : ObjectInputStream(input) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                var name = desc.name.trimStart('[')
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length - 1)
                } else if (name.length == 1 && desc.name.startsWith("[")) {
                    return super.resolveClass(desc)
                }
                // A rejected name throws InvalidClassException before any class is loaded.
                if (!name.startsWith("java.") && !name.startsWith(modelPackage)) {
                    throw InvalidClassException(desc.name, "Unexpected class in transfer list")
                }
                return super.resolveClass(desc)
            }
        }
    }

    /** Shows the incoming list (transferSession) in place of the QR code. */
    fun showTransferSession() {
        // The fragment container is shown after the QR list area is hidden, and the commit is
        // allowed after state is saved so a late list cannot crash the activity.
        listContainer?.setVisibility(View.GONE)
        findViewById<View>(R.id.receiver_fragment_container)!!.setVisibility(View.VISIBLE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.receiver_fragment_container, transferSession!!)
            .commitAllowingStateLoss()
    }

    /**
     * Shows the hotspot credentials as text and as a QR code of "ssid:password". Example: ("Net",
     * "") encodes "Net:" and hides the password view. It also tags the name view with the SSID,
     * which onDeviceFound appends to the device name.
     */
    fun showHotspotQrCode(ssid: String, password: String) {
        Log.d("ReceiverShareActivity", "Hello in showHotSpotBarCode")
        val qrCodeImageView = findViewById<ImageView>(R.id.toolbar_receiver_share)!!
        val profileImageView = findViewById<ImageView>(R.id.profileImageView)!!
        val profileNameTextView = findViewById<TextView>(R.id.profileNameTextView)!!
        val tvSSIDTextView = findViewById<TextView>(R.id.tvSSIDTextView)!!
        val btnCopySSIDTextView = findViewById<View>(R.id.btnCopySSIDTextView) as TextView
        if (deviceNameText != null) {
            deviceNameText!!.setTag(ssid)
            deviceNameText!!.setVisibility(View.GONE)
        }

        if (avatarView != null) {
            if (avatarView!!.getDrawable() != null) {
                profileImageView.setImageDrawable(avatarView!!.getDrawable())
            }
        }

        if (deviceNameText != null) {
            if (deviceNameText!!.getText().toString() != null) {
                profileNameTextView.setText(deviceNameText!!.getText().toString())
            }
        }

        tvSSIDTextView.setText(ssid)
        btnCopySSIDTextView.setText(password)
        if (password.isEmpty()) {
            btnCopySSIDTextView.setVisibility(View.GONE)
        } else {
            btnCopySSIDTextView.setVisibility(View.VISIBLE)
        }

        // If encoding fails, the QR view is cleared instead of keeping an older code.
        try {
            qrCodeImageView.setImageBitmap(createQrCodeBitmap(ssid + ":" + password))
        } catch (throwable: WriterException) {
            throwable.printStackTrace()
            qrCodeImageView.setImageBitmap(null)
        }

        if (avatarView != null) {
            avatarView!!.setVisibility(View.GONE)
        }
        if (radarView != null) {
            radarView!!.setVisibility(View.GONE)
        }
        if (listContainer != null) {
            listContainer!!.setVisibility(View.VISIBLE)
        }
        if (hintImage != null) {
            hintImage!!.setVisibility(View.GONE)
        }
        if (radarView != null) {
            radarView!!.stop()
        }

        // The listener is created with this view, whose text is the password.
        btnCopySSIDTextView.setOnClickListener(SelectionClickListener(8, this, btnCopySSIDTextView))
    }

    /**
     * Clears isScanning, then waits 10 ms before calling startReceiving so the next scan is not
     * run inside the caller's stack. Nothing is posted once a transfer has begun or after the
     * handler has been cleared.
     */
    fun scheduleRescan() {
        isScanning = false
        if (messageHandler != null && !isTransferring) {
            messageHandler!!.postDelayed(Runnable {
                startReceiving()
            }, 10L) // wait 10 ms
        }
    }

    /**
     * Starts one discovery round. API 30 and later goes through a coroutine launched with
     * launchWhenResumed; older versions run a scan thread whose callback either connects to a
     * found device or, on null, schedules the next round.
     */
    fun startReceiving() {
        if (messageHandler == null) {
            return
        }

        if (isScanning) {
            return
        }

        isScanning = true

        if (Build.VERSION.SDK_INT >= 30) {
            if (resumeJob != null && resumeJob!!.isActive) {
                resumeJob!!.cancel()
            }
            // The new job replaces any active one, so only one restart is pending at a time.
            resumeJob = launchWhenResumed { RestartIpDetectTask(this).invoke() }
        } else {
            val helper = wifiHelper!!
            // The runnable is created with code 1, the helper and the callback. The helper must
            // exist here, which HotspotCheckTask guarantees on the pre-API-30 path.
            Thread(TaskRunnable(1, helper, object : ClientScanCallback {
                override fun onScanResult(result: ClientScanResult?) {
                    if (result == null) scheduleRescan() else onDeviceFound(result)
                }
            })).start()
        }
    }

    /**
     * Requests the local-only hotspot on the main thread, creating the helper if needed.
     */
    final override fun onStart2() {
        // if hotspot already created, skip directly
        runOnUiThread(object : Runnable {
            override fun run() {
                if (wifiHelper == null) {
                    val helper = WifiApManager(this@ReceiverShareActivity.getApplicationContext())
                    helper.activity = this@ReceiverShareActivity
                    wifiHelper = helper
                }
                Log.d("ReceiverShareActivity", "Hello in turnOnHotspotOreo")
                if (hotspotReservation != null) {
                    Log.d("ReceiverShareActivity", "Hello hot spot already created")
                    return
                }

                Log.d("ReceiverShareActivity", "Hello creating HotspotOreo")
                val helper = wifiHelper
                if (helper == null) {
                    Log.e("ReceiverShareActivity", "Error in turnOnHotspotOreo")
                    return
                }

                // One callback object serves both as the AP-state receiver target and as the
                // local-only hotspot callback. The main-looper handler delivers the hotspot
                // callbacks on the main thread.
                val callback = ReceiverHotspotCallback(this@ReceiverShareActivity)
                val handler = Handler(Looper.getMainLooper())
                if (helper.receiver == null) {
                    val receiver = WifiApManager.ApStateReceiver(callback)
                    helper.receiver = receiver
                    val filter = IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    // Registered only while the helper has no receiver, so repeated calls do not
                    // stack receivers. The stored receiver lets cleanupNetwork unregister it.
                    helper.activity!!.registerReceiver(receiver, filter)
                }
                try {
                    // Any failure is only logged, which leaves the screen scanning without a
                    // hotspot.
                    helper.wifiManager!!.startLocalOnlyHotspot(callback, handler)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Called once the hotspot is up. It shows the channel view, starts the first discovery round,
     * and starts the timeout timer unless one already exists.
     */
    fun onHotspotReady() {
        findViewById<View>(R.id.channel_1)!!.setVisibility(View.VISIBLE)
        if (statusText != null) {
            statusText!!.setText(this.getString(R.string.status_on_receiver))
        }

        startReceiving()

        if (timeoutTimer == null) {
            timeoutTimer = TimeoutTimer(this)
            timeoutTimer!!.start()
        }
    }

    /**
     * Back from the mobile-data settings: if the dialog exists and mobile data is now off, it is
     * dismissed and scanning starts.
     */
    public final override fun onRestart() {
        super.onRestart()
        if (progressDialog3 != null && !AppUtils.isMobileConnected(this)) {
            progressDialog3!!.dismiss()
            startScanning()
        }
    }

    final override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Log.e("ReceiverShareActivity", "Error in onTrimMemory " + level)
    }

    /**
     * Tears the hotspot down before finishing, so leaving the screen ends the share. onStop2 calls
     * this too.
     */
    fun finishSharing() {
        stopScanning()
        finish()
    }

    final override fun onStop2() {
        finishSharing()
    }

    /**
     * The pre-API-26 hotspot start. doInBackground rejects the failed AP state and otherwise
     * enables the AP; onPostExecute reports the result on the main thread.
     */
    class HotspotCheckTask : AsyncTask<Any?, Any?, Any?> {
        val wifiHelperRef: WeakReference<WifiApManager>
        val activityRef: WeakReference<ReceiverShareActivity>

        constructor(
            wifiHelper: WifiApManager?,
            activity: ReceiverShareActivity?
        ) {
            wifiHelperRef = WeakReference<WifiApManager>(wifiHelper)
            activityRef = WeakReference<ReceiverShareActivity>(activity)
        }


        public override fun onPostExecute(aBoolean: Any?) {
            super.onPostExecute(aBoolean as Boolean?)

            // Example: true calls onHotspotReady and, in either iOS mode, shows a QR code for the
            // fixed network name with an empty password. false appends the cannot-enable text and
            // stops the radar.
            if (aBoolean!!) {
                activityRef.get()!!.onHotspotReady()
                if (activityRef.get()!!
                        .platformType
                        .equals("IOS_RECEIVER") || activityRef.get()!!
                        .platformType
                        .equals("IOS_SENDER")
                ) {
                    activityRef.get()!!.showHotspotQrCode("PhoneSwitch", "")
                }
            } else {
                val activity = activityRef.get()!!
                if (activity.statusText != null) {
                    activity.statusText!!.append(
                        activity.getResources().getString(R.string.cannot_enable_hotspot)
                    )
                }
                activity.radarView!!.stop()
            }
        }

        public override fun doInBackground(vararg p0: Any?): Any? {
            val wifiApManager: WifiApManager = wifiHelperRef.get()!!
            try {
                val wifiManager = wifiApManager.wifiManager
                // getWifiApState is reached by reflection. Any reflection failure counts as not
                // enabled.
                val state = wifiManager!!.javaClass
                    .getMethod("getWifiApState")
                    .invoke(wifiManager) as Int
                // 14 is the hidden WIFI_AP_STATE_FAILED state
                if (state == 14) {
                    return false
                }
            } catch (e: Exception) {
                Log.e(WifiApManager::class.java.toString(), "", e)
                return false
            }
            return wifiHelperRef.get()!!.setApEnabled(true)
        }
    }

    companion object {
        @JvmField
        val defaultCode: Int = 0

        /**
         * Encodes the text as a 400 by 400 QR matrix and turns it into an ARGB bitmap, black for
         * set modules and white otherwise. Failures other than WriterException are rethrown
         * wrapped in one, so callers catch a single type.
         */
        @JvmStatic
        @Throws(WriterException::class)
        fun createQrCodeBitmap(qrCodeData: String): Bitmap {
            val bitMatrix: BitMatrix?
            try {
                bitMatrix = MultiFormatWriter().encode(
                    qrCodeData,
                    BarcodeFormat.QR_CODE,
                    400, 400
                )
            } catch (e: WriterException) {
                throw e
            } catch (e: Exception) {
                throw WriterException(e)
            }

            val bitMatrixWidth = bitMatrix!!.getWidth()
            val bitMatrixHeight = bitMatrix.getHeight()
            val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)

            for (y in 0..<bitMatrixHeight) {
                // Pixels are laid out row by row at index y*width+x. Example: with width 400,
                // module (3, 2) is written to index 803.
                val offset = y * bitMatrixWidth

                for (x in 0..<bitMatrixWidth) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(
                bitMatrixWidth,
                bitMatrixHeight,
                Bitmap.Config.ARGB_8888
            )
            bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
            return bitmap
        }
    }
}
