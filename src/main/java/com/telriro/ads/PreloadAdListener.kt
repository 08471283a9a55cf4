/*
 * Logs preload load failures through the cache's logger and overrides nothing else.
 */
package com.telriro.ads

internal class PreloadAdListener(private val cache: BannerViewCache) : BannerCallback() {

    override fun onAdFailedToLoad(error: AdError) {
        cache.log.error("onAdFailedToLoad()-> called. Error: $error")
    }
}
