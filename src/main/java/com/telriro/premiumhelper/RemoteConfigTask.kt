/*
 * Suspends until the Firebase Remote Config settings are applied, attaching the Firebase instance
 * and the debug flag to remoteConfig and stamping startup timings.
 */
package com.telriro.premiumhelper

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.telriro.premiumhelper.configuration.remoteconfig.RemoteConfigSettingsContinuation
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun PremiumHelper.remoteConfigTask() = suspendCancellableCoroutine<Unit> {
    val configuration = configuration
    val remoteConfig = remoteConfig
    val isDebugMode = configuration.settings.isDebugMode()
    remoteConfig.isDebugMode = isDebugMode

    // getInstance throws IllegalStateException when no default FirebaseApp exists yet, so the app
    // is initialized from context and the lookup is retried.
    val firebaseRemoteConfig = try {
        FirebaseRemoteConfig.getInstance()
    } catch (e: IllegalStateException) {
        FirebaseApp.initializeApp(context)
        FirebaseRemoteConfig.getInstance()
    }

    remoteConfig.firebaseRemoteConfig = firebaseRemoteConfig

    StartupPerformanceTracker.getInstance().startupData?.remoteConfigStartTimestamp = System.currentTimeMillis()

    try {
        // Debug mode uses a zero minimum fetch interval so each fetch reaches the server;
        // otherwise it is 12 hours, which is 43200 seconds.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(if (isDebugMode) 0L else TimeUnit.HOURS.toSeconds(12))
            .build()

        val start = System.currentTimeMillis()

        // The continuation takes over the coroutine from here on
        remoteConfig.firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            .continueWithTask(RemoteConfigSettingsContinuation(remoteConfig, start, isDebugMode, it))
    } catch (e: Throwable) {
        StartupPerformanceTracker.getInstance().startupData?.remoteConfigEndTimestamp = System.currentTimeMillis()
        // The isActive check avoids resuming a continuation that was already cancelled or resumed.
        if (it.isActive) it.resumeWithException(e)
    }
}
