// Stand-in for the premium/ads SDK's remote configuration. There is no remote configuration here:
// every parameter answers its default.
package com.telriro.premiumhelper.configuration

import com.telriro.premiumhelper.ui.rate.RateHelper

class Configuration {
    class Param<T>(val key: String, val default: T)

    /** A boolean parameter. */
    fun g(param: Param<Boolean>): Boolean = param.default

    /** Any other parameter. */
    fun <T> f(param: Param<T>): T = param.default

    companion object {
        /** Whether the rate dialog may be shown when the user leaves the app. */
        @JvmField
        val C = Param("rate_on_exit", true)

        /** When the rate dialog shows on exit. */
        @JvmField
        val w = Param("rate_us_mode", RateHelper.RateMode.VALIDATE_INTENT)
    }
}
