// Stand-in for the premium/ads SDK's preferences reader: `a_2.a_3.a(preferences, key, default)`.
package com.telriro.premiumhelper.configuration

import com.telriro.premiumhelper.ui.rate.RateHelper

class a_2 {
    object a_3 {
        @JvmStatic
        fun a(preferences: RateHelper.Preferences, key: String, default: String): String =
            preferences.getString(key, default)
    }
}
