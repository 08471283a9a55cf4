/*
 * Suspend function with an empty body, so calling it does nothing.
 */
package com.telriro.premiumhelper.ui.phadsadapter

internal suspend fun loadSingleBannerAdView() {
}
