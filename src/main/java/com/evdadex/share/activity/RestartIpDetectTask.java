package com.evdadex.share.activity;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdadex.share.services.IPDetectService;

import kotlin.jvm.functions.Function0;
import logging.ErrorLogger;

/**
 * Restarts IPDetectService with the activity's scanReceiver registered for the
 * "IPDetectReceiver" action.
 */
public final class RestartIpDetectTask implements Function0<Object> {

    public final ReceiverShareActivity activity;


    public RestartIpDetectTask(ReceiverShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        ReceiverShareActivity activity = this.activity;

        try {
            activity.stopService(new Intent(activity, IPDetectService.class));
            // Registering between stop and start means the receiver is listening before the new
            // service instance broadcasts. The receiver only accepts broadcasts from this app.
            ContextCompat.registerReceiver(activity, activity.scanReceiver, new IntentFilter("IPDetectReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
            activity.startService(new Intent(activity, IPDetectService.class));
        } catch (Exception e) {
            // Any failure is logged and reported to Crashlytics instead of being thrown.
            ErrorLogger.log(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

}
