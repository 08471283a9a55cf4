/*
 * Fetches the toto config as a suspend step: it stamps a start time, awaits getConfig, then passes
 * the result to a success callback or to a failure callback.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.onFailure
import com.telriro.premiumhelper.util.onSuccess
import kotlin.jvm.internal.Ref

internal class TotoConfigAction(
    private val helper: PremiumHelper,
    private val capped: Ref.BooleanRef
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Track toto config start time
        StartupPerformanceTracker.getInstance().startupData?.totoConfigStartTimestamp = System.currentTimeMillis()

        // The success callback records timestamps, and the failure callback sets the shared capped
        // flag to false.
        val result = helper.totoFeature.getConfig()
        result.onSuccess(TotoConfigSuccessCallback(helper))
        result.onFailure(TotoConfigFailureCallback(capped))
    }
}
