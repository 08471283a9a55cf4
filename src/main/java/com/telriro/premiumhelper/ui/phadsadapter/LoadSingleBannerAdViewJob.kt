/*
 * Runs loadSingleBannerAdViewInner on the main dispatcher and turns any Exception it throws into
 * an ErrorLogger message, so the caller does not receive it.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import util.StringUtils

internal suspend fun loadSingleBannerAdViewJob() {
    try {
        withContext(Dispatchers.Main) {
            loadSingleBannerAdViewInner()
        }
    } catch (ex: Exception) {
        val string = StringUtils.concat("Failed to load ad: ", ex.message)
        ErrorLogger.error(string)
    }
}
