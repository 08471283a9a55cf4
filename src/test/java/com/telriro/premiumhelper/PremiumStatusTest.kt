/*
 * Shows a banner through BannerVisibilityHandler.a with premiumForTests off and then on, expecting
 * it visible and then gone. unpaidAgain turns the flag off after each test so later tests start
 * unpaid.
 */
package com.telriro.premiumhelper

import android.view.View
import com.telriro.ads.PhShimmerBannerAdView
import com.telriro.premiumhelper.util.BannerVisibilityHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumStatusTest {

    @After
    fun unpaidAgain() {
        b_2.premiumForTests = false
    }

    @Test
    fun unpaidUntilATestSaysOtherwise() {
        val banner = PhShimmerBannerAdView(RuntimeEnvironment.getApplication())
        // The screen hands over the banner and the value of b_2.b(), which is read anew on each
        // call.
        val screen = object : BannerVisibilityHandler.a_2 {
            override fun h() = banner
            override fun m() = b_2.b()
        }
        assertFalse(b_2.b())
        BannerVisibilityHandler.a(screen)
        assertEquals(View.VISIBLE, banner.visibility)

        // Turning the flag on between the two calls is what makes the second call hide the banner.
        b_2.premiumForTests = true
        BannerVisibilityHandler.a(screen)
        assertEquals(View.GONE, banner.visibility)
    }
}
