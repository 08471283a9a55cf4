/*
 * Calls PremiumHelper.getInstance() and, if that throws an Exception, logs the message through
 * ErrorLogger instead of passing the exception on.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import com.telriro.premiumhelper.PremiumHelper
import logging.ErrorLogger

internal suspend fun loadNativeAd() {
    try {
        PremiumHelper.getInstance()
    } catch (e: Exception) {
        ErrorLogger.error("Failed to load ad: ${e.message}")
    }
}
