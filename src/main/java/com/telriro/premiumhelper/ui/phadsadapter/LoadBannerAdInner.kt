/*
 * Returns at once with no effect; loadBannerAd calls it on the main thread.
 */
package com.telriro.premiumhelper.ui.phadsadapter

internal suspend fun loadBannerAdInner() {
}
