/*
 * Runs fetchTestyConfig as a Unit-returning suspend task for startup.
 */
package com.telriro.premiumhelper

internal suspend fun PremiumHelper.testyConfigTask() {
    fetchTestyConfig()
}
