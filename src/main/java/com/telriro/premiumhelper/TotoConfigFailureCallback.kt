/*
 * Handles a failed toto config fetch by recording its end time in the startup tracker, when
 * startup data exists, and setting the caller's shared capped flag to false.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.PHResult
import kotlin.jvm.internal.Ref

internal class TotoConfigFailureCallback(
    private val capped: Ref.BooleanRef
) : (PHResult.Failure<*>) -> Unit {
    override fun invoke(it: PHResult.Failure<*>) {
        StartupPerformanceTracker.getInstance().startupData?.totoConfigEndTimestamp = System.currentTimeMillis()
        // Ignore failure and don't cap operation
        capped.element = false
    }
}
