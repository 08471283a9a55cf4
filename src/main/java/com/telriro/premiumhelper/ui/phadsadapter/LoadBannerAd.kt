package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ErrorLogger

/**
 * Failures are logged, not rethrown. CancellationException is an Exception, so it is caught too.
 */
internal suspend fun loadBannerAd() {
    try {
        // The banner itself is loaded on the main thread
        withContext(Dispatchers.Main) {
            loadBannerAdInner()
        }
    } catch (ex: Exception) {
        // A null message renders as "null", e.g. "Failed to load ad: null".
        val string = "Failed to load ad: ${ex.message}"
        ErrorLogger.error(string)
    }
}
