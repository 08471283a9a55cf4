// Stand-in for the premium/ads SDK's callback of the rate dialog shown on exit: once the dialog
// is closed, the activity finishes.
package com.telriro.premiumhelper

import android.app.Activity

class e(private val activity: Activity, private val helper: PremiumHelper) {
    fun onRateFlowComplete() {
        activity.finish()
    }
}
