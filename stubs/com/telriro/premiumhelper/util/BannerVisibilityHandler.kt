// Stand-in for the premium/ads SDK's banner visibility handling. No ad is loaded: the banner place
// is hidden for premium users and stays empty otherwise.
package com.telriro.premiumhelper.util

import android.view.View
import com.telriro.ads.PhShimmerBannerAdView

class BannerVisibilityHandler {
    /** The screen that holds a banner: its banner view (h) and whether the user is premium (m). */
    interface a_2 {
        fun h(): PhShimmerBannerAdView
        fun m(): Boolean
    }

    companion object {
        @JvmStatic
        fun a(host: a_2) {
            if (host.m()) {
                host.h().visibility = View.GONE
            }
        }
    }
}
