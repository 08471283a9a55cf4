/*
 * Shared helpers for a file-sharing app: they format times, sizes and dates, turn drawables and
 * the stored profile picture into bitmaps, and look up the device's Wi-Fi and hotspot IPv4
 * addresses. getHotspotIp relies on getConnectedHotspotIp, which in turn uses intToIpAddress and
 * isPhoneSwitchSsid, so a change to the SSID rules changes both lookups. The folder and
 * serialization helpers write under a "Clone Phone" directory in external storage. The two date
 * formats are single shared instances used by every caller, including the background tasks in this
 * package.
 */
package com.evdadex.share.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.util.Log
import android.webkit.MimeTypeMap
import com.evdadex.share.R
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat

object AppUtils  {

    /**
     * Resolved once, when AppUtils is first used; getCloneFolder and saveTransferList build their
     * paths from it.
     */
    @JvmField
    val externalStoragePath: String = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Gives day-month-year with a 24-hour time; the background tasks use it to stamp saved
     * entries.
     */
    @JvmField
    val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
    val dateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")

    /**
     * Only the first character changes, so "hello world" becomes "Hello world"; a string that
     * already starts upper-case comes back as the same instance, and null or empty gives "".
     */
    fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return EMPTY
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    @JvmStatic
    fun formatElapsed(elapsed: Long): String {
        val milliSeconds = elapsed % 1000
        val seconds = elapsed / 1000 % 60
        val minutes = elapsed / (1000 * 60) % 60
        val hours = elapsed / (1000 * 60 * 60) % 24
        return String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, milliSeconds)
    }

    /**
     * The bitmap takes the drawable's intrinsic size, and the bounds are set to fill the whole
     * canvas, so the drawable is drawn at its natural size; returns null only when no drawable is
     * found.
     */
    fun drawableToBitmap(appContext: Context, drawableId: Int): Bitmap? {
        val drawable: Drawable? = ContextCompat.getDrawable(appContext, drawableId)
        if (drawable != null) {
            val wi = drawable.intrinsicWidth
            val hi = drawable.intrinsicHeight
            val bitmap =
                Bitmap.createBitmap(wi, hi, Bitmap.Config.ARGB_8888)
            // Create a new canvas and bind it to the bitmap
            val canvas = Canvas(bitmap)
            // Set the area for the drawable and draw it on the canvas
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * Unlike formatElapsed, days are kept and leading zero units are omitted: 90,061,000 ms gives
     * "1" plus the day_string resource and " 01:01:01", 3,661,000 ms gives "01:01:01", and 61,000
     * ms gives "01:01".
     */
    fun formatRemainingTime(context:Context,elapsed: Long): String {
        val seconds = ((elapsed / 1000) % 60).toInt()
        val minutes = ((elapsed / (1000 * 60)) % 60).toInt()
        val hours = ((elapsed / (1000 * 60 * 60)) % 24).toInt()
        val days = (elapsed / (1000 * 60 * 60 * 24)).toInt()

        if (days > 0) return days.toString() + context.getString(R.string.day_string) + " " + padTwoDigits(
            hours
        ) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds)
        if (hours > 0) return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds)
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds)
    }

    /**
     * Thresholds are a tenth of a binary gigabyte or megabyte, so 200,000,000 bytes is shown as
     * about 0.19 GB, while 50,000 bytes falls through to about 48.8 KB.
     */
    fun formatFileSize(context: Context, transferSize: Long): String {
        // more than 0.1 GB
        if (transferSize > 1.073741824E8) {
            return context.getString(
                R.string.info_gigabytes, transferSize / 1024f / 1024f / 1024f
            )
        }
        // more than 0.1 MB
        if (transferSize > 104857.6) {
            return context.getString(
                R.string.info_megabytes, transferSize / 1024f / 1024f
            )
        }
        return context.getString(R.string.info_kilobytes, transferSize / 1024f)
    }


    fun padTwoDigits(num: Int): String {
        return String.format("%02d", num)
    }

    @JvmStatic
    fun getCloneFolder(any: String?): File {
        val cloneFolder = File(externalStoragePath + File.separator + "Clone Phone" + File.separator + any)
        if (!cloneFolder.exists()) {
            cloneFolder.mkdirs()
        }
        return cloneFolder
    }


    /**
     *
     * @return inet address of hotspot interface or null if phone is not
     * acting as a hotspot
     */
    @SuppressLint("DefaultLocale")
    @Throws(SocketException::class)
    fun getHotspotIp(context: Context?): String? {
        // The address this device holds as a Wi-Fi client, with no SSID check; any address equal
        // to it is excluded below, leaving an address the device holds as the access point.
        var connectedHotspotIp = if (context == null) null else getConnectedHotspotIp(
            context,
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager, false
        )
        val e = NetworkInterface.getNetworkInterfaces()
        while (e.hasMoreElements()) {
            val ni = e.nextElement()
            if (ni.isLoopback) continue
            if (ni.isVirtual()) continue
            if (!ni.isUp) continue
            if (ni.isPointToPoint) continue
            val weakReference = WeakReference(context)
            HotspotIpThread().start()
            // Only interfaces whose description names one of these Wi-Fi or access-point
            // interfaces are scanned; all others are passed over.
            if (ni.toString().contains("wlan0") ||
                ni.toString().contains("swlan0") ||
                ni.toString().contains("ap0") ||
                ni.toString().contains("wlan1")
            ) {
                val addrs = ni.getInetAddresses()
                while (addrs.hasMoreElements()) {
                    val ifaceAddr = addrs.nextElement()

                    var isWifiIpv4WithValidIp =
                        connectedHotspotIp == null || connectedHotspotIp != ifaceAddr.getHostAddress()
                    // Four address bytes means IPv4, so IPv6 addresses on the same interface are
                    // skipped.
                    isWifiIpv4WithValidIp =
                        isWifiIpv4WithValidIp && ifaceAddr.getAddress().size == 4
                    val hotSpotPotentialIp0: InetAddress = ifaceAddr
                    if (isWifiIpv4WithValidIp) {
                        // The first IPv4 address that passes is returned, so interface order
                        // decides between several candidates.
                        return hotSpotPotentialIp0.hostAddress
                    }
                }
            }
        }
        connectedHotspotIp = null
    return connectedHotspotIp
    }

    class HotspotIpThread : Thread()


    /**
     * Converts the ip address int to the ip string
     */
    fun intToIpAddress(ip: Int): String {
        var ip = ip
        val sb = StringBuilder()
        for (i in 0..3) {
            sb.append((ip and 0x000000ff))
            if (i < 3) sb.append(".")
            ip = ip shr 8
        }
        Log.d("Utils", "got ip: $sb")
        return sb.toString()
    }

    @JvmStatic
    fun getMimeType(f: File): String? {
        val name: String? = f.name
        var extension: String? = null
        if (name != null) {
            var dotIndex = name.lastIndexOf('.')
            // a dot before the last path separator does not start an extension
            if (Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) > dotIndex) {
                dotIndex = -1
            }
            extension = if (dotIndex == -1) "" else name.substring(dotIndex + 1)
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @JvmStatic
    fun getUserProfileBitmap(appContext: Context): Bitmap? {
        // The stored value decides the source: a one-character value picks a bundled icon, a
        // longer one means a picture stored in the database, and "NA" or "" skips straight to the
        // default icon.
        var imagepath = PreferencesHolder.getInstance(appContext).preferences
            .getString("user.imagepath", "NA")
        var returnBitmap: Bitmap? = null
        if (imagepath != "" && imagepath != "NA") {
            // a single character names one of the bundled icons
            if (imagepath!!.length <= 1) {
                // A value of "3", for example, loads the drawable named share_user_icon_3.
                return drawableToBitmap(
                    appContext,
                    appContext.getResources().getIdentifier(
                        "share_user_icon_" + imagepath,
                        "drawable",
                        appContext.getPackageName()
                    )
                )
            } else {
                // look into local database
                val dbHelper = ProfilePicDbHelper(appContext, "profilepic.db", null, 1)
                val db = dbHelper.readableDatabase
                // Only the first row of the profilepic table is read; any others are ignored.
                val cursor =
                    db.query("profilepic", arrayOf<String>("pic"), null, null, null, null, null)
                if (cursor.moveToFirst()) {
                    val image = cursor.getBlob(0)
                    cursor.close()
                    val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
                    returnBitmap = bitmap
                } else if (!cursor.isClosed()) {
                    cursor.close()
                }
                db.close()
            }
        }
        // Covers a missing preference, an empty table and a blob that does not decode, all of
        // which end with share_user_icon_1.
        if (returnBitmap == null) {
            returnBitmap = drawableToBitmap(
                appContext,
                appContext.getResources().getIdentifier(
                    "share_user_icon_1",
                    "drawable",
                    appContext.getPackageName()
                )
            )
        }
        return returnBitmap
    }


    /**
     * Returns this device's Wi-Fi IP address while it is connected to a Wi-Fi network
     * (when checkAccessPointName is set, only to a phone switch hotspot), otherwise null.
     */
    @Synchronized
    @JvmStatic
    fun getConnectedHotspotIp(
        context: Context,
        wifiStateHolder: WifiManager?,
        checkAccessPointName: Boolean
    ): String? {
        val connectivityManager = context
            .getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager?
            ?: return null

        val allNetworks: Array<Network> =
            connectivityManager.getAllNetworks()
        var netInfo: NetworkInfo? = null
        for (network in allNetworks) {
            val info = connectivityManager.getNetworkInfo(network)
            if (info != null) {
                Log.d(
                    "Utils",
                    "Hello Utils.isConnectedToHotSpot " + info
                        .getTypeName()
                )
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    netInfo = info
                    break
                }
            }
        }
        if (netInfo == null) {
            return null
        }


        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            val connected = (netInfo.isAvailable()
                    && netInfo.getState() != NetworkInfo.State.DISCONNECTED && netInfo
                .getState() != NetworkInfo.State.DISCONNECTING
                    && netInfo.isConnectedOrConnecting)
            if (!connected) {
                Log.d("Utils", "Hello WIFI not connected ")
                return null
            }
            val extrainfo: String? = netInfo.getExtraInfo()
            Log.d("Utils", "Hello WIFI connected")
            if (wifiStateHolder == null) {
                return null
            }

            // connected to wifi => maybe connected to hotspot
            val wifiManager = wifiStateHolder
            val wifiInfo = wifiManager?.getConnectionInfo()
            if (wifiInfo == null) {
                Log.d("Utils", "Hello Utils.isConnectedToHotSpot null WifiInfo ")
                return null
            }

            val detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())
            Log.d("Utils", "Hello Utils.isConnectedToHotSpot $detailedState ${wifiInfo.getSSID()}")
            val accessPointName: String? = wifiInfo.getSSID()

            var deviceNameOrSSID: String? = accessPointName
            if (deviceNameOrSSID == null) {
                deviceNameOrSSID = wifiInfo.getBSSID()
            }
            if (detailedState == NetworkInfo.DetailedState.CONNECTED ||
                detailedState ==
                NetworkInfo.DetailedState.OBTAINING_IPADDR
            ) {
                val isSwitchHotSpot = (isPhoneSwitchSsid(deviceNameOrSSID)
                        || isPhoneSwitchSsid(extrainfo))
                if (isSwitchHotSpot || !checkAccessPointName) {
                    val wifiIp: Int = wifiManager!!.getDhcpInfo().ipAddress
                    if (wifiIp != 0) {
                        return intToIpAddress(wifiIp)
                    }
                }
            }
            Log.d("Utils", "Hello Utils.updateNetworkSettings not connected ")
            return null
        }
        Log.d("Utils", "Hello Utils.isConnectedToHotSpot not TYPE_WIFI ")
        return null
    }



    /**
     * Looks only at the first network reporting TYPE_MOBILE, and returns true only when that
     * network is connected; having no mobile network gives false.
     */
    fun isMobileConnected(context: Context): Boolean {
        val connectivityManager =
            context
                .getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
        var netInfo: NetworkInfo? = null
        val allNetworks: Array<Network> =
            connectivityManager.getAllNetworks()
        for (network in allNetworks) {
            val info = connectivityManager.getNetworkInfo(network)
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netInfo = info
                    break
                }
            }
        }
        return netInfo != null && netInfo.isConnected()
    }


    @JvmStatic
    fun saveTransferList(selectedData: ArrayList<*>?): File? {
        try {
            val file =
                File(getCloneFolder(".Profiles"), "transferList.txt")
            if (file.exists()) {
                file.delete()
            }

            val fileOut = FileOutputStream(file)
            try {
                val objectOut = ObjectOutputStream(fileOut)
                objectOut.writeObject(selectedData)
                objectOut.close()
            } finally {
                // Closing the file stream in finally releases it even when writeObject throws.
                fileOut.close()
            }

            return file
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    private const val EMPTY: String = ""
    /**
     * Any SSID containing this marker counts as the app's own hotspot.
     */
    private const val APP_HOTSPOT_MARKER = "AndroidShare_"

    @JvmStatic
    fun isAppHotspotSsid(ssid: String?): Boolean = 
        ssid != null && ssid.contains(APP_HOTSPOT_MARKER)

    @JvmStatic
    fun isPhoneSwitchSsid(ssid: String?): Boolean = 
        ssid != null && (ssid == "PhoneSwitch" || ssid == "\"PhoneSwitch\"") || isAppHotspotSsid(ssid)

    interface BufferConfig {
        companion object {
            /** default; 4kbyte  */
            const val BUFFER_SIZE: Int = 4 shl 10
        }
    }

}
