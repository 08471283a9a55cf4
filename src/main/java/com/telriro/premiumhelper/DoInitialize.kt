/*
 * Runs PremiumHelper startup: config and purchase tasks run in parallel on IO, then ads are
 * enabled and preloaded, background work and install data are started, and initialization is
 * tracked and signalled, ending with isInitialized set to true.
 */
package com.telriro.premiumhelper

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.FacebookInstallData
import com.telriro.premiumhelper.util.awaitWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * coroutineScope does not return until every child async has finished, including the unawaited
 * notifyInitializing.
 */
private suspend fun PremiumHelper.doInitialize() = coroutineScope {
    async(Dispatchers.Default) {
        notifyInitializing()
    }

    val remoteAsync = async(Dispatchers.IO) { remoteConfigTask() }
    val totoAsync = async(Dispatchers.IO) { totoConfigTask() }
    val testyAsync = async(Dispatchers.IO) { testyConfigTask() }
    val purchasesAsync = async(Dispatchers.IO) { getPurchasesTask() }
    // All four tasks start either way; with toto config enabled, remote config is only awaited
    // when toto fails.
    val asyncs = if (configuration.isTotoConfigEnabled) {
        listOf(totoAsync, testyAsync, purchasesAsync)
    } else {
        listOf(totoAsync, remoteAsync, testyAsync, purchasesAsync)
    }

    val result = asyncs.awaitAll()

    // When toto config fails, the remote config has to be ready before going on
    if (result[0] == false) {
        q4.a_2.b("Failed to initialize toto config. Waiting to RemoteConfig")
        remoteAsync.await()
    }

    q4.a_2.a("Configuration is ready")

    adManager.adsEnabled = configuration.isAdsEnabled
    adManager.adsReady.value = true

    // join keeps ad preloading ahead of the startup work.
    async(Dispatchers.IO) { preloadAds() }.join()

    startupWork.start()

    awaitWork(androidx.work.multiprocess.j_2.d(context)) { result ->
        q4.a_2.a("foreground worker finished with state ${result.javaClass.simpleName}")
    }

    // Install data failures are reported but never stop initialization.
    try {
        FacebookInstallData(context).load()
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    withContext(Dispatchers.Main) {
        trackInitialization()
    }

    withContext(Dispatchers.Default) {
        notifyInitialized()
    }

    StartupPerformanceTracker.getInstance().apply {
        startupData?.apply { launchedByUser = isSplashScreenShown }
        startupData?.phEndTimestamp = System.currentTimeMillis()
    }

    // Set last, so observers only see true once every step above is done.
    isInitialized.value = true
}
