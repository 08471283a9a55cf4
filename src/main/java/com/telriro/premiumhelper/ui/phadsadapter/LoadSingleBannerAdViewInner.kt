/*
 * Empty body; loadSingleBannerAdViewJob runs it on the main dispatcher and catches its failures.
 */
package com.telriro.premiumhelper.ui.phadsadapter

internal suspend fun loadSingleBannerAdViewInner() {
}
