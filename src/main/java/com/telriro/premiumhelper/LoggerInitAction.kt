/*
 * Chooses which logger is passed to a_2.e, based on the helper's configuration and the
 * application.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.testy.TestyUtils
import kotlinx.coroutines.CoroutineScope
import logging.ReleaseLogger
import q4.a_2

internal class LoggerInitAction(
    private val helper: PremiumHelper
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Debug mode or an enabled Testy setting selects a_2.b_2(); every other case gets a
        // ReleaseLogger bound to the application.
        if (helper.configuration.appConfig.isDebugMode() || TestyUtils.isTestyEnabled(helper.application)) {
            a_2.e(a_2.b_2())
        } else {
            a_2.e(ReleaseLogger(helper.application))
        }
    }
}
