/*
 * Finds and joins a peer's Wi-Fi hotspot from the sending side, then opens a transfer session and
 * relays its events to the sender screen. ScanTask registers a scan-results receiver and requests
 * a Wi-Fi scan. Each scan broadcast starts connectToHotSpot, whose ConnectWifiTask joins a network
 * while a network callback and a Wi-Fi state receiver watch the join. When a recognized SSID comes
 * up, IpAddressTask resolves the hotspot's address and builds a DeviceConnection whose
 * MessageHandler feeds peer messages into handleMessage. The flags isConnecting and isConnected
 * gate startScan, connectToHotSpot and startIpLookup, and clearConnection undoes the whole chain.
 */
package app.sender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import app.dispatch.PayloadSigner;
import app.dispatch.TransferProgress;
import app.share.net.DeviceConnection;
import app.share.net.ServerThread;
import app.share.receive.ServerListener;
import callbacks.SenderUi;
import support.BundleTask;
import tasks.WifiPromptTask;

import com.evdadex.share.R;
import com.evdadex.share.activity.BaseShareActivity;
import com.evdadex.share.activity.FinishCallback;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.activity.TaskRunnable;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.OreoDeviceStatus;
import com.evdadex.share.util.PreferencesHolder;
import com.evdadex.share.util.WifiApManager;
import com.evdadex.share.util.WifiResetTask;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;

public final class SenderService {
    /**
     * Created by IpAddressTask.onPostExecute once the hotspot address validates. hasSession and
     * forwardSessionData read it, and clearConnection tears it down and nulls it.
     */
    public DeviceConnection transferSession;
    /**
     * Created lazily by ScanTask. Most callbacks and task results return early while it is null,
     * so nulling it in clearConnection makes work still in flight do nothing.
     */
    public WifiApManager wifiHelper;
    /**
     * deviceInfo is rebuilt from each DEVICE_INFO message. hotspotResult is the hotspot seen by
     * onPostConnectToWifi; its scanType is set to 5 on each sighting after the first and drops by
     * one on each failed connect.
     */
    public ClientScanResult deviceInfo, hotspotResult;
    /**
     * Filled by InitTask and copied into the DeviceConnection as its deviceName when the session
     * is built.
     */
    public String userName;
    public Bitmap avatar;
    public final BaseShareActivity activity;
    public SenderUi view;
    /**
     * isConnecting is set from the start of a join or IP lookup until its result arrives.
     * isConnected is set once a session is built. Of these flags, only startScan reads isStopped.
     */
    public boolean isStopped, isConnected = false, isConnecting = false;
    /**
     * Text pushed to the UI by showStatus; extra lines are appended after "\n".
     */
    public String statusMessage;

    /**
     * Both fields are null while unregistered. Each registration site checks for null first, so a
     * field is never registered twice.
     */
    public ScanResultReceiver scanReceiver;
    public WifiNetworkCallback networkCallback;

    public SenderService(BaseShareActivity activity, SenderUi view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Clears the flags through resetState, tears down the session, resets Wi-Fi, and unregisters
     * the network callback, the state receiver and the scan receiver. It then nulls the shared
     * state and clears the device shown on screen.
     */
    public final void clearConnection() {
        resetState();
        if (transferSession != null) {
            transferSession.tearDown();
        }
        Log.d("SenderService", "Hello clearConnection");

        if (wifiHelper != null) {
            // The reset task is started with the helper before release() is called on it.
            new WifiResetTask(wifiHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            wifiHelper.release();
            if (networkCallback != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) wifiHelper.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {
                        // Unregistering a callback that is no longer registered throws.
                        // onConnectFailed may already have unregistered this one, so the exception
                        // is caught and logged.
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The field is cleared only when a ConnectivityManager was obtained.
                    networkCallback = null;
                }
            }
        }
        Log.e("SenderService", "Hello Error in unRegisterWifiStateReceiver");
        if (wifiStateReceiver != null) {
            try {
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiStateReceiver = null;
        }
        unregisterScanReceiver();
        // From here on, receivers and tasks still running see a null helper and return early.
        wifiHelper = null;
        transferSession = null;
        deviceInfo = null;
        isConnected = false;
        isConnecting = false;
        // Passing null to onDeviceFound clears the device listed in the UI.
        if (view != null)
            ((SenderDeviceActivity) view).onDeviceFound(null);
    }

    /**
     * Registered by connectToHotSpot for Wi-Fi network state changes and removed in
     * clearConnection.
     */
    public WifiStateReceiver wifiStateReceiver;

    /**
     * Returns at once while a join or session exists, so repeated scan broadcasts do not start
     * parallel attempts. wifiHelper must be non-null, because creating the callback reads its
     * activity. The ConnectWifiTask result goes to onPostConnectToWifi.
     */
    public final void connectToHotSpot(String name, String pass) {
        Log.e("SenderService", "Hello connectToHotSpot isConnecting = " + isConnecting + " isConntected = " + isConnected);
        if (!isConnecting && !isConnected) {
            isConnecting = true;
            // The status shows the scanning text with the target name on a second line.
            statusMessage = activity.getString(R.string.scanning) + "\n" + name;
            showStatus();
            if (networkCallback == null) {
                networkCallback = new WifiNetworkCallback(this);
                ConnectivityManager connectivityManager = (ConnectivityManager) wifiHelper.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // The request is limited to Wi-Fi transport, so only Wi-Fi networks reach the
                    // callback.
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
                }
            }
            if (wifiStateReceiver == null) {
                wifiStateReceiver = new WifiStateReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                // This action string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION.
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                activity.registerReceiver(wifiStateReceiver, intentFilter);
            }
            Log.e("SenderService", "Hello Error in connectToHotSpot " + name);
            // The task hands the current networkCallback to the helper along with the name and
            // password.
            new ConnectWifiTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, pass);
        }
    }

    public final boolean hasSession() {
        return this.transferSession != null;
    }

    /**
     * pendingSsid records that an app-hotspot SSID was seen authenticating. If Wi-Fi then connects
     * elsewhere, or a recognized SSID disconnects, the screen gets UNABLE_TO_CONNECT once and the
     * mark is cleared.
     */
    public static final class WifiStateReceiver extends BroadcastReceiver {
        public final SenderService service;
        public String pendingSsid = null;

        public WifiStateReceiver(SenderService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            if (!"android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                return;
            }

            // "networkInfo" is the key of WifiManager.EXTRA_NETWORK_INFO in this broadcast.
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                String wifiName = networkInfo.getExtraInfo();
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();

                Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo wifiName = " + wifiName);
                SenderService senderService = this.service;
                // Ignores events that arrive before ScanTask created the helper or after
                // clearConnection removed it.
                if (senderService.wifiHelper == null) {
                    return;
                }

                // When the broadcast carries no extra info, the name comes from the current
                // connection info instead.
                if (wifiName == null) {
                    WifiManager wifiManager = senderService.wifiHelper.wifiManager;
                    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        wifiName = wifiInfo.getSSID();
                        Log.d("MyWifiConnectedReceiver", "Hello onReceive WifiInfo wifiName = " + wifiName);
                    }
                }
                Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo.DetailedState : " + state);
                // For example, AUTHENTICATING on an app hotspot X sets pendingSsid to X. A later
                // CONNECTED to an unrecognized network with no join running resets the state and
                // rescans, then reports UNABLE_TO_CONNECT and clears pendingSsid.
                switch (state) {
                    case AUTHENTICATING:
                        if (senderService.wifiHelper.isAppHotspotSsid(wifiName)) {
                            this.pendingSsid = wifiName;
                        }
                        break;
                    case CONNECTED:
                        if (senderService.wifiHelper.isPhoneSwitchSsid(wifiName)) {
                            // Connected to the recognized SSID, so the next step is finding the
                            // hotspot's IP address. pendingSsid is left as it is.
                            startIpLookup(senderService);
                        } else {
                            // The service is reset and rescans only when no attempt is running, so
                            // an in-flight ConnectWifiTask is not disturbed.
                            if (!senderService.isConnecting) {
                                senderService.resetState();
                                senderService.startScan();
                            }
                            if (this.pendingSsid != null) {
                                this.pendingSsid = null;
                                if (senderService.view != null) {
                                    ((SenderDeviceActivity) senderService.view).handleOreoStatus(OreoDeviceStatus.UNABLE_TO_CONNECT);
                                }
                            }
                        }
                        break;
                    case DISCONNECTED:
                        // Only a disconnect from a recognized SSID restarts scanning. Other
                        // disconnects are ignored.
                        if (senderService.wifiHelper.isPhoneSwitchSsid(wifiName)) {
                            senderService.resetState();
                            senderService.startScan();
                            if (this.pendingSsid != null) {
                                this.pendingSsid = null;
                                if (senderService.view != null) {
                                    ((SenderDeviceActivity) senderService.view).handleOreoStatus(OreoDeviceStatus.UNABLE_TO_CONNECT);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both flags are cleared before anything else, so a startScan call right after this is not
     * blocked by them.
     */
    public final void resetState() {
        isConnecting = false;
        isConnected = false;
        statusMessage = activity.getString(R.string.scanning);
        showStatus();
    }

    /**
     * With no session, the bundle is dropped.
     */
    public final void forwardSessionData(Bundle data) {
        if (transferSession != null) transferSession.send(data);
    }

    /**
     * Posts the current status text to the UI thread as a TaskRunnable with code 0, so background
     * tasks and receivers can call it.
     */
    public final void showStatus() {
        if (view != null) {
            SenderDeviceActivity senderActivity = (SenderDeviceActivity) view;
            senderActivity.runOnUiThread(new TaskRunnable(0, senderActivity, this.statusMessage));
        }
    }

    /**
     * Synchronized on the service, the same lock ScanTask holds while registering the scan
     * receiver. It does nothing while stopped, connected, connecting, or while the activity's
     * progress layout is visible. view must be non-null, because it is cast and read without a
     * check.
     */
    public synchronized final void startScan() {
        Log.d("SenderService", "Hello startScan isStopped = " + isStopped);
        Log.d("SenderService", "Hello startScan isConntected = " + isConnected);
        Log.d("SenderService", "Hello startScan isConnecting = " + isConnecting);
        if (isStopped || isConnected || isConnecting || ((SenderDeviceActivity) view).progressLayout.getVisibility() == View.VISIBLE)
            return;
        Log.d("SenderService", "Hello going to startScan ");
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Runs off the main thread. It registers the scan receiver once, creates the Wi-Fi helper if
     * needed, then requests a scan. It checks the activity twice for destruction, before and after
     * that setup, and returns quietly if the check itself throws.
     */
    public static final class ScanTask extends AsyncTask<SenderService, Void, Void> {
        @Override
        public final Void doInBackground(SenderService[] a) {
            SenderService service = a[0];
            if (service.isConnected) return null;
            BaseShareActivity act = service.activity;
            if (act == null) return null;
            try {
                if (act.isDestroyed()) return null;
            } catch (Exception e) {
                return null;
            }

            // The lock matches startScan, so concurrent ScanTasks cannot both see a null receiver
            // and register twice.
            synchronized (service) {
                if (service.scanReceiver == null) {
                    service.scanReceiver = new ScanResultReceiver(service);

                    act.registerReceiver(service.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));

                }
            }
            if (service.wifiHelper == null) {
                // The helper is built on the application context. Its activity field is set
                // separately because later getSystemService calls go through it.
                service.wifiHelper = new WifiApManager(act.getApplicationContext());
                service.wifiHelper.activity = act;
            }

            try {
                if (act.isDestroyed()) return null;
            } catch (Exception e) {
                return null;
            }

            if (Build.VERSION.SDK_INT < 29) { //Build.VERSION_CODES.Q
                if (service.wifiHelper != null) service.wifiHelper.requestWifiScan();
            } else {
                // On API 29 and higher, a scan is requested only when Wi-Fi is enabled. Otherwise
                // WifiPromptTask with code 2 is posted to the UI thread and no scan is made.
                if(!service.wifiHelper.isWifiEnabledSafe()){
                    SenderDeviceActivity senderActivity = (SenderDeviceActivity) service.view;
                    senderActivity.runOnUiThread(new WifiPromptTask(senderActivity, 2));
                } else {
                    if (service.wifiHelper != null) service.wifiHelper.requestWifiScan();
                }
            }
            return null;
        }
    }

    /**
     * Can be called repeatedly: it returns when nothing is registered and nulls the field
     * afterwards. IpAddressTask calls it twice in a row.
     */
    public final void unregisterScanReceiver() {
        Log.d("SenderService", "Hello Error in unRegisterWifiScanReceiver ");

        if (this.scanReceiver == null) return;

        try {
            this.activity.unregisterReceiver(this.scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.scanReceiver = null;
    }

    /**
     * Sets isConnecting so startScan and connectToHotSpot stay idle during the lookup. It skips
     * the lookup once a session exists. The service is passed both as a task parameter and through
     * a weak reference for the result.
     */
    public static void startIpLookup(SenderService senderService) {
        Log.e("SenderService", "Error in obtainIPAddress isConntected = " + senderService.isConnected);
        if (!senderService.isConnected) {
            senderService.isConnecting = true;
            new IpAddressTask(new WeakReference<>(senderService)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, senderService);
        }
    }

    /**
     * Only onAvailable and onUnavailable act. The other overrides just log.
     */
    public static final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

        public final SenderService service;

        public WifiNetworkCallback(SenderService service) {
            this.service = service;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            SenderService senderService = this.service;
            // Nothing to do once a session exists or after clearConnection removed the helper.
            if (senderService.isConnected) {
                return;
            }
            if (senderService.wifiHelper == null) {
                return;
            }
            Log.e("NetworkCallback", "Hello Error in onAvailable ");
            WifiManager wifiManager = senderService.wifiHelper.wifiManager;
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return;
            }
            String wifiName = wifiInfo.getSSID();
            Log.e("NetworkCallback", "Hello Error in onAvailable wifiName " + wifiName);
            // A recognized SSID moves on to the IP lookup. Any other Wi-Fi network counts as a
            // failed join.
            if (senderService.wifiHelper.isPhoneSwitchSsid(wifiName)) {
                startIpLookup(senderService);
            } else {
                onConnectFailed();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.e("NetworkCallback", "Hello Error in onUnavailable ");
            this.onConnectFailed();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            Log.e("NetworkCallback", "Hello Error in onCapabilitiesChanged " + capabilities.toString());
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.e("NetworkCallback", "Hello Error in onLost " + network.toString());
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.e("NetworkCallback", "Hello Error in onLinkPropertiesChanged " + linkProperties.toString());
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.e("NetworkCallback", "Hello Error in onBlockedStatusChanged ");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.e("NetworkCallback", "Hello Error in onLosing ");
        }

        /**
         * Unregisters this callback and clears the service field only if it still points here, so
         * the next connectToHotSpot registers a fresh one. It rescans only when no join is
         * running, and reports UNABLE_TO_CONNECT whether or not it rescans.
         */
        public final void onConnectFailed() {
            SenderService senderService = this.service;
            if (senderService.wifiHelper != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) senderService.wifiHelper.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (senderService.networkCallback == this) senderService.networkCallback = null;
                }
            }
            if (!senderService.isConnecting) {
                senderService.resetState();
                senderService.startScan();
            }
            if (senderService.view != null) {
                ((SenderDeviceActivity) senderService.view).handleOreoStatus(OreoDeviceStatus.UNABLE_TO_CONNECT);
            }
        }
    }

    /**
     * Uses the password join when a non-empty password is given, otherwise connectToNetwork. Any
     * exception is logged and the result stays null, which onPostConnectToWifi treats as failure.
     */
    public static final class ConnectWifiTask extends AsyncTask<String, Void, String> {
        public final SenderService service;

        public ConnectWifiTask(SenderService service) {
            this.service = service;
        }

        @Override
        public String doInBackground(String... params) {
            String name = params[0];
            String pass = params[1];
            String nextSsid = null;
            SenderService senderService = service;
            if (senderService != null && service.wifiHelper != null) {
                Log.e("ConnectToWifiAsyncTask", "Hello Error in doInBackground " + name);
                try {
                    if (pass != null && pass.length() != 0) {
                        nextSsid = senderService.wifiHelper.connectToWifiWithPassword(name, pass, senderService.networkCallback);
                    } else {
                        nextSsid = senderService.wifiHelper.connectToNetwork(senderService.networkCallback);
                    }
                } catch (Exception e) {
                    Log.e("ConnectToWifiAsyncTask", "Error in doInBackground ");
                }
            }
            return nextSsid;
        }

        @Override
        public void onPostExecute(String onOFF) {
            super.onPostExecute(onOFF);
            service.onPostConnectToWifi(onOFF);
        }
    }

    /**
     * A null result is a failed join: isConnecting is cleared, the failure is added to the status,
     * scanning restarts, and the hotspot's counter drops. A result with a colon only stops scan
     * handling. A plain SSID clears isConnecting and records or refreshes the hotspot if it is an
     * app hotspot; otherwise it too stops scan handling.
     */
    final void onPostConnectToWifi(String result) {
        Log.e("SenderService", "Hello Error in onPostConnectToWifi " + result);
        if (this.wifiHelper == null) {
            return;
        }
        if (result == null) {
            this.isConnecting = false;
            this.statusMessage = this.statusMessage + "\n" + this.activity.getString(R.string.unable_connect);
            startScan();

            if (hotspotResult != null) {
                // For example, a sighting sets scanType to 5, and five failed joins in a row bring
                // it to 0. The hotspot is then dropped from the UI and DISCONNECTED is reported.
                hotspotResult.scanType--;
                if (hotspotResult.scanType <= 0) {
                    hotspotResult = null;
                    ((SenderDeviceActivity) view).onDeviceFound(null);
                    ((SenderDeviceActivity) view).handleOreoStatus(OreoDeviceStatus.DISCONNECTED);
                }
            }
            return;
        }
        String[] parts = result.split(":");
        // isConnecting is left set here, so startScan and connectToHotSpot stay idle until another
        // handler clears it.
        if (parts.length > 1) {
            unregisterScanReceiver();

        } else {
            this.isConnecting = false;
            String ssid = parts[0];
            if (this.wifiHelper.isAppHotspotSsid(ssid)) {
                // The first sighting creates the entry with flag true and shows it. Later
                // sightings restore the counter to 5 and notify the UI again only if the SSID
                // changed.
                if (hotspotResult == null) {
                    hotspotResult = new ClientScanResult();
                    hotspotResult.type = ssid;
                    hotspotResult.flag = true;
                    ((SenderDeviceActivity) this.view).onDeviceFound(hotspotResult);
                } else {
                    hotspotResult.scanType = 5;
                    if (!hotspotResult.type.equals(ssid)) {
                        hotspotResult.type = ssid;
                        ((SenderDeviceActivity) this.view).onDeviceFound(hotspotResult);
                    }
                }
                // Scanning continues after a sighting, so the hotspot keeps being confirmed.
                startScan();
            } else {
                unregisterScanReceiver();
            }
        }
    }

    /**
     * The service field must be set before any message arrives; IpAddressTask sets it right after
     * construction. The no-argument Handler constructor binds to the Looper of the creating
     * thread, which is the main thread in onPostExecute.
     */
    public static final class MessageHandler extends Handler {
        public SenderService service;

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            service.handleMessage(msg);
        }
    }

    /**
     * Dispatches on the bundle's TYPE. A disconnect tears everything down and rescans unless the
     * progress layout is visible. DEVICE_INFO records the peer. Transfer messages update the
     * sender screen. Bundles without TYPE are ignored.
     */
    final void handleMessage(Message msg) {
        Log.d("SenderService", "Hello handleMessage DEVICE_Connected");
        Bundle data = msg.getData();
        if (data == null) return;
        String type = data.getString("TYPE");
        if (type == null) return;
        if (type.equals("DEVICE_DISCONNECTED")) {
            if (this.view != null && ((SenderDeviceActivity) this.view).progressLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            Log.d("SenderService", "Hello handleMessage DEVICE_DISCONNECTED " + data.getString("ip"));
            clearConnection();
            startScan();
        }

        if (type.equals("DEVICE_INFO")) {
            String name = data.getString("name");
            // The part before the first "OREO" becomes the shown device name. The full name is
            // still used for the app-hotspot check below.
            String[] strArr = name.split("OREO");
            String deviceName = strArr[0];
            Log.e("SenderService", "Hello Error in handleMessage DEVICE_INFO " + name);

            deviceInfo = new ClientScanResult();
            deviceInfo.address = data.getString("ip");
            deviceInfo.name = data.getString("mac");
            deviceInfo.type = deviceName;
            deviceInfo.extra = data.getString("pic");

            if (view != null)
                try {
                    if (wifiHelper != null) {
                        // A name matching an app hotspot goes straight to onDeviceClicked. Other
                        // names are only listed through onDeviceFound.
                        if (wifiHelper.isAppHotspotSsid(name))
                            ((SenderDeviceActivity) view).onDeviceClicked(deviceInfo);
                        else ((SenderDeviceActivity) view).onDeviceFound(deviceInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (view != null) {
            SenderDeviceActivity senderActivity = (SenderDeviceActivity) view;
            Bundle transferData = msg.getData();
            if (transferData != null) {
                String transferType = transferData.getString("TYPE");
                if (transferType != null) {
                    if (transferType.equals("FILE_TRANSFER_PROGRESS")) {
                        // The first progress message starts the transfer UI, starts the timer and
                        // sends the initialization broadcast. transferStarted makes sure this
                        // happens once per transfer.
                        if (!senderActivity.transferStarted) {
                            senderActivity.transferStarted = true;
                            senderActivity.onTransferStarted();
                            senderActivity.transferTimer.start();
                            senderActivity.sendBroadcast(new Intent("Sharing-initialized")
                                    .putExtra("SharingType", "Send"));
                        }
                        // Every progress bundle goes to the shared tracker, with the activity as
                        // the listener.
                        TransferProgress.listener = senderActivity;
                        TransferProgress.tracker.update(transferData);
                    } else if (transferType.equals("FILE_TRANSFER_COMPLETE")) {
                        // Completion is handled on a new thread through BundleTask with code 11.
                        new Thread(new BundleTask(11, senderActivity, transferData)).start();
                    } else if (transferType.equals("FILE_TRANSFER_CANCELED")) {
                        // Cancel and error both send the same Receiver-Paused broadcast. The error
                        // branch also calls onTransferError first.
                        senderActivity.sendBroadcast(new Intent("Receiver-Paused")
                                .putExtra("Transfer_Cancel", "Sender"));
                    } else if (transferType.equals("DEVICE_LOW_MEMORY")) {
                        // Low memory shows a dialog whose callback is a FinishCallback with code
                        // 1.
                        senderActivity.showMessageDialog(R.string.low_memory, android.R.string.ok, new FinishCallback(senderActivity, 1));
                    } else if (transferType.equals("ERROR")) {
                        senderActivity.onTransferError();
                        senderActivity.sendBroadcast(new Intent("Receiver-Paused")
                                .putExtra("Transfer_Cancel", "Sender"));
                    }
                }
            }
        }

    }

    /**
     * Every scan-results broadcast tries the join with a fixed name and a null password, which
     * sends ConnectWifiTask down the connectToNetwork path. Repeats are filtered by
     * connectToHotSpot's flags.
     */
    public static final class ScanResultReceiver extends BroadcastReceiver {
        public final SenderService service;

        public ScanResultReceiver(SenderService service) {
            this.service = service;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            service.connectToHotSpot("PhoneSwitch", null);
        }
    }

    /**
     * Resolves the connected hotspot's address in the background. On the main thread, a valid IPv4
     * address builds the transfer session; an empty or invalid result resets the state, appends
     * the failure, rescans, and reports UNABLE_TO_CONNECT when a hotspot was seen.
     */
    public static final class IpAddressTask extends AsyncTask<SenderService, Void, String> {
        public final WeakReference<SenderService> serviceRef;

        public IpAddressTask(WeakReference<SenderService> service) {
            this.serviceRef = service;
        }

        @Override
        public final String doInBackground(SenderService[] objects) {
            SenderService service = objects[0];
            String ipAddress = AppUtils.getConnectedHotspotIp(service.activity, service.wifiHelper.wifiManager, true);
            return ipAddress;
        }

        @Override
        public void onPostExecute(String ipAddress) {
            super.onPostExecute(ipAddress);
            SenderService serviceRef = this.serviceRef.get();
            // Stops if clearConnection ran while the lookup was in progress.
            if (serviceRef.wifiHelper == null) {
                return;
            }
            if (!serviceRef.isConnected) {
                serviceRef.isConnecting = false;
                if (!TextUtils.isEmpty(ipAddress)) {
                    Matcher matcher = Patterns.IP_ADDRESS.matcher(ipAddress);
                    if (matcher.matches()) {
                        serviceRef.statusMessage = serviceRef.statusMessage + "\n" + serviceRef.activity.getString(R.string.registering);
                        serviceRef.showStatus();
                        serviceRef.unregisterScanReceiver();
                        if (!serviceRef.isConnected) {
                            serviceRef.unregisterScanReceiver();
                            // isConnected is set before the connection is created, so the guarded
                            // paths in startScan, startIpLookup and the network callback stop
                            // acting.
                            serviceRef.isConnected = true;
                            Log.d("SenderService", "Hello callSenderService " + ipAddress);
                            MessageHandler messageHandler = new MessageHandler();
                            messageHandler.service = serviceRef;
                            DeviceConnection deviceConnection = new DeviceConnection(messageHandler);
                            serviceRef.transferSession = deviceConnection;
                            deviceConnection.deviceName = serviceRef.userName;
                            deviceConnection.thumbnail = serviceRef.avatar;
                            // The shared prefix picks a ServerListener for the two IOS values and
                            // a ServerThread otherwise. Both get the connection and the resolved
                            // address.
                            if(PayloadSigner.prefix.equals("IOS_SENDER") || PayloadSigner.prefix.equals("IOS_RECEIVER")){
                                deviceConnection.serverWorker = new ServerListener(deviceConnection, ipAddress);
                            } else {
                                deviceConnection.serverThread = new ServerThread(deviceConnection, ipAddress);
                            }
                            Toast.makeText(serviceRef.activity, R.string.registering_done, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    }
                }
                serviceRef.resetState();
                serviceRef.statusMessage = serviceRef.statusMessage + "\n" + serviceRef.activity.getString(R.string.unable_connect);
                serviceRef.showStatus();
                serviceRef.startScan();
                if (serviceRef.hotspotResult != null) {
                    ((SenderDeviceActivity) serviceRef.view).handleOreoStatus(OreoDeviceStatus.UNABLE_TO_CONNECT);
                }
            }
        }
    }

    /**
     * Runs on this service so the avatar and user name are ready for the session. They are copied
     * into the DeviceConnection only when IpAddressTask builds it, so they reach the peer only if
     * this task finished first.
     */
    public static final class InitTask extends AsyncTask<SenderService, Void, SenderService> {
        @Override
        public final SenderService doInBackground(SenderService[] o) {
            // Loads the avatar and user name off the main thread. userName later becomes the
            // DeviceConnection's deviceName.
            SenderService service = o[0];
            service.avatar = AppUtils.getUserProfileBitmap(service.activity);
            service.userName = PreferencesHolder.getInstance(service.activity).getUserName();
            return service;
        }

        @Override
        public void onPostExecute(SenderService service) {
            super.onPostExecute(service);
            // The device name is shown only when senderService has a non-empty one.
            if (!TextUtils.isEmpty(((SenderDeviceActivity) service.view).senderService.userName))
                ((SenderDeviceActivity) service.view).deviceNameText.setText(((SenderDeviceActivity) service.view).senderService.userName);
        }
    }
}
