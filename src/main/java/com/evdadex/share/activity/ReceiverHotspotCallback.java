/*
 * Reacts to local-only hotspot events for ReceiverShareActivity. onStarted stores the reservation
 * in the activity and, when the configuration has an SSID, marks the hotspot ready and shows the
 * SSID and pre-shared key as a QR code. onFailed leads into onApDisabled, which appends a retry
 * note, stops the radar, closes the reservation, asks ConnectivityManager to stop tethering and
 * offers a retry dialog guarded by the activity's isStopped flag.
 */
package com.evdadex.share.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.TextView;

import com.evdadex.share.R;
import com.evdadex.share.util.WifiApManager;

import callbacks.DialogCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReceiverHotspotCallback extends WifiApManager.HotspotCallback {


    public final ReceiverShareActivity activity;


    public ReceiverHotspotCallback(ReceiverShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        super.onStarted(reservation);
        ReceiverShareActivity activity = this.activity;
        // Stored before the SSID check so CloseHotspotTask can still close it when no SSID is
        // present.
        activity.hotspotReservation = reservation;
        WifiConfiguration config = reservation.getWifiConfiguration();
        String ssid = config.SSID;
        // A null SSID keeps the reservation but shows nothing.
        if (ssid != null) {
            String password = config.preSharedKey;
            activity.onHotspotReady();
            activity.showHotspotQrCode(ssid, password);
        }
    }

    @Override
    public final void onStopped() {
        super.onStopped();
        // Stopping is only logged; cleanup happens on the failure path.
        Log.d("ReceiverShareActivity", "Hello onStopped");
    }

    @Override
    public final void onFailed(int reason) {
        super.onFailed(reason);
        onApDisabled();
    }

    @Override
    public final void onApDisabled() {
        ReceiverShareActivity activity = this.activity;
        TextView statusText = activity.statusText;
        if (statusText != null) {
            statusText.append(activity.getResources().getString(R.string.retry_message));
        }

        activity.radarView.stop();
        // runOnUiThread runs CloseHotspotTask at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new CloseHotspotTask(activity));
        WifiApManager wifiHelper = activity.wifiHelper;
        if (wifiHelper != null) {
            ConnectivityManager manager = (ConnectivityManager) wifiHelper.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // stopTethering is a hidden API, so it is reached through reflection
            try {
                // stopTethering is looked up on the runtime class of the manager.
                Method stopTethering = manager.getClass().getDeclaredMethod("stopTethering", int.class);
                if (stopTethering == null) {
                    Log.e("WifiApManager", "stopTetheringMethod is null");
                } else {
                    stopTethering.invoke(manager, 0);
                }
            } catch (NoSuchMethodException e) {
                // Each reflection failure is only printed, and the retry dialog below is still
                // shown.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        Log.d("ReceiverShareActivity", "Hello onFailed");
        // Prevents a second failure from stacking another dialog; both buttons clear the flag so a
        // later failure can show one again.
        if (!activity.isStopped) {
            activity.isStopped = true;
            activity.showMessageDialog(R.string.ap_error_new, R.string.tryAgain, new DialogCallback() {
                @Override
                public final void onSuccess() {
                    ReceiverShareActivity receiverShareActivity = ReceiverHotspotCallback.this.activity;
                    receiverShareActivity.isStopped = false;
                    // Retry restarts scanning, which can bring up a new hotspot.
                    receiverShareActivity.startScanning();
                }

                @Override
                public final void onFailure() {
                    ReceiverShareActivity receiverShareActivity = ReceiverHotspotCallback.this.activity;
                    receiverShareActivity.isStopped = false;
                    receiverShareActivity.handleBackPressed();
                }
            });
        }

    }

}
