// Stand-in for the premium/ads SDK's main object (PremiumHelper). No ads, billing or remote
// configuration exist here: no interstitial or exit ad is shown, and the rate dialog comes from
// the plain RateHelper stand-in.
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.premiumhelper.ui.rate.RateHelper

class PremiumHelper private constructor() {
    /** The rate helper (the app reads it as `o`). */
    @JvmField
    val o = RateHelper()

    /** The exit handling (the app calls `z.l(activity)` on back). */
    @JvmField
    val z = ExitHandler()

    /** Called after the app opened an outside screen; nothing is counted here. */
    fun g() {
    }

    class ExitHandler {
        /** With no exit ad to show, the activity may always finish. */
        fun l(activity: Activity): Boolean = true
    }

    /** `PremiumHelper.a_2.a()` and `PremiumHelper.getInstance()` both give the one instance. */
    companion object a_2 {
        private val helper by lazy { PremiumHelper() }

        @JvmStatic
        fun a(): PremiumHelper = helper

        @JvmStatic
        fun getInstance(): PremiumHelper = helper

        /** Show an interstitial ad (the SDK's defaults bridge): no ad is shown. */
        @JvmStatic
        fun l(helper: PremiumHelper, activity: Activity, callback: Any?, delayed: Boolean, mask: Int) {
        }
    }
}
