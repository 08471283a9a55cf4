package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigCappedAction(
    private val helper: PremiumHelper
) : suspend () -> Unit {
    /**
     * No request is made here, yet tracking still closes, recorded as success.
     */
    override suspend fun invoke() {
        helper.getLogger().log("Toto configuration skipped due to capping")
        // Mark as capped in performance tracking
        val tracker = StartupPerformanceTracker.getInstance()
        // If startupData is null, the capped flag is lost but tracking still ends.
        tracker.startupData?.totoConfigCapped = true
        // End tracking for capped toto config (counts as success)
        tracker.endTotoConfigTracking("success")
    }
}
