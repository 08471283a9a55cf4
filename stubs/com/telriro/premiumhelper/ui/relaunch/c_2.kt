// Stand-in for the premium/ads SDK's launcher of the premium offer: `c_2.a_2.a(activity, source,
// theme)` opens the RelaunchPremiumActivity stand-in with the source that asked for it.
package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import android.content.Intent

class c_2 {
    object a_2 {
        @JvmStatic
        fun a(activity: Activity, source: String, theme: Int) {
            activity.startActivity(
                Intent(activity, RelaunchPremiumActivity::class.java).putExtra("source", source)
            )
        }
    }
}
