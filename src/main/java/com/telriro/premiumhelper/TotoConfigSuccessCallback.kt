/*
 * After a successful toto config fetch, records the current time as the tracker end time, the
 * capping's last-call time and the toto_get_config_timestamp preference, reading the clock
 * separately each time.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigSuccessCallback(
    private val helper: PremiumHelper
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        StartupPerformanceTracker.getInstance().startupData?.totoConfigEndTimestamp = System.currentTimeMillis()
        helper.totoConfigCapping.lastCallTimestamp = System.currentTimeMillis()
        helper.preferences.putValue(System.currentTimeMillis(), "toto_get_config_timestamp")
    }
}
