/*
 * Keeps one preloaded banner view ready so that adaptive anchored banner requests can be served
 * without waiting for a fresh load. getBanner takes the preloaded result from the bannerResult
 * state flow when its size matches; otherwise it starts a load and waits for one. After handing
 * out a result it clears the flow and starts preloading the next banner. loadBanner turns the
 * AdMob or AppLovin callback-based load into a suspending call, and preloadNextBanner runs it on
 * the main dispatcher and publishes the outcome into bannerResult. Other size types, or a disabled
 * cache flag, go straight to loadBanner with the caller's listener.
 */
package com.telriro.ads

import android.app.Application
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.telriro.ads.admob.AdMobLoadListener
import com.telriro.ads.admob.AdMobPaidEventListener
import com.telriro.ads.applovin.AppLovinLoadListener
import com.telriro.ads.applovin.AppLovinRevenueListener
import com.telriro.ads.config.PHAdSize
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.configuration.Configuration.AdsProvider
import com.telriro.premiumhelper.log.TimberLoggerProperty
import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.exceptionOrNull
import com.telriro.premiumhelper.util.getOrNull
import com.telriro.premiumhelper.util.isSuccess
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Each instance serves one provider, and every preload uses the adUnitId given to the constructor.
 */
internal class BannerViewCache(
    private val adsProvider: AdsProvider,
    private val application: Application,
    private val adUnitId: String
) {
    companion object {

        /**
         * Only size types in this list are served from the cache; all others load directly.
         */
        private val adaptiveSizeTypes = listOf(
            PHAdSize.SizeType.ADAPTIVE_ANCHORED
        )

        /**
         * It lives in the companion object, so every instance shares it. It stays 0 until the
         * first cached getBanner call, so the first instance's init preload asks for width 0.
         */
        private var lastBannerWidth = 0

        /**
         * Width and height must each differ by less than 3, and a null received size never
         * matches. For example, requested 360x56 matches a received 362x57 but not 357x56, whose
         * width differs by 3.
         */
        private fun match(requested: PHAdSize, received: PHAdSize?): Boolean {
            return received != null && abs(requested.width - received.width) < 3 && abs(requested.height - received.height) < 3
        }
    }
    /**
     * Keeps at most one preload coroutine running; only the finishing preload resets it.
     */
    private var preloading: Boolean = false
    /**
     * Stays true until the first cached getBanner completes and is used only to add the theme
     * margin hint to the size mismatch log.
     */
    private var initialLoad: Boolean = true
    val log by TimberLoggerProperty(BannerViewCache::class.java.simpleName)


    /**
     * Holds the latest preload outcome. It is null while nothing is ready or after a result was
     * handed out, and waiters suspend until it becomes non-null.
     */
    private val bannerResult = MutableStateFlow<AdResultContainer?>(null)


    /**
     * Pairs a load result with the size it was requested for; locally built failures carry a null
     * size.
     */
    data class AdResultContainer(
        val result: PHResult<View>,
        val size: PHAdSize?
    )

    /**
     * Starts preloading as soon as the cache is created, if the config flag is on.
     */
    init {
        if (PremiumHelper.getInstance().configuration.get(Configuration.bannerCacheEnabled)) {
            preloadNextBanner(PHAdSize(PHAdSize.SizeType.ADAPTIVE_ANCHORED, lastBannerWidth))
        }
    }


    /**
     * In the cached path the adUnitId argument is ignored, because preloads always use the
     * constructor's ad unit.
     */
    suspend fun getBanner(
        adUnitId: String,
        adSize: PHAdSize,
        listener: BannerCallback
    ): PHResult<View> {
        if (adSize.sizeType in adaptiveSizeTypes
            && PremiumHelper.getInstance().configuration.get(Configuration.bannerCacheEnabled)
        ) {
            // Remembered so that a later instance's init preload uses the most recent requested
            // width.
            lastBannerWidth = adSize.width

            //determine cached result to use
            var waitedResult = bannerResult.value
            if (waitedResult != null) {
                // A preloaded banner of a different size is discarded, and a new load is awaited
                // instead.
                if (!match(adSize, waitedResult.size)) {
                    waitedResult = null
                }
            }

            val result =
            if (waitedResult != null) {
                waitedResult
            }else {
                log.debug("Preloaded result not found. waiting")
                getBannerFromProvider(adSize)
            }

            // The cached view was loaded with PreloadAdListener, so the caller's listener is
            // attached now and onAdLoaded is called directly, because the load event has already
            // passed.
            if(result.result.isSuccess){
                //attach real result listener
                val phResult = result.result.getOrNull()!!
                // Each cast matches the view type that loadBanner creates for that provider.
                when (adsProvider) {
                    AdsProvider.ADMOB -> (phResult as AdView).adListener = AdMobListenerAdapter(listener)
                    AdsProvider.APPLOVIN -> (phResult as MaxAdView).setListener(AppLovinListenerAdapter(listener))
                }
                listener.onAdLoaded()
            }else{
                val err = result.result.exceptionOrNull()?.message ?: ""
                listener.onAdFailedToLoad(AdError(1, err, "", null))
            }

            //preload next result
            bannerResult.value = null
            // The flow was cleared just above, so this view is never handed out twice. The call
            // does nothing if a preload is still running.
            preloadNextBanner(adSize)
            initialLoad = false
            return result.result
        } else {
            log.debug("getBanner()-> SizeType is not ADAPTIVE_ANCHORED or caching is  disabled")
            return loadBanner(adUnitId, adSize, listener)
        }
    }

    /**
     * Makes at most two attempts, because counter++ < 2 passes for counter 0 and 1. A size
     * mismatch leaves result null and retries; any failure or null result ends the loop at once.
     */
    private suspend fun getBannerFromProvider(adSize: PHAdSize): AdResultContainer {
        // Cleared first so that the wait below only sees a result produced after this call.
        bannerResult.value = null
        var result:AdResultContainer? = null
        var counter = 0
        while (result == null && counter++ < 2) {
            // If a preload is already running this starts nothing, and the wait picks up that
            // preload's result.
            preloadNextBanner(adSize)

            // On timeout waitForBanner stores a failure, so the first() below returns immediately.
            waitForBanner(10000)

            bannerResult.filterNotNull().first()

            log.debug("Wait is complete. Banner result is ready")
            val waitedResult = bannerResult.value
            if (waitedResult != null && waitedResult.result is PHResult.Success) {
                if (match(adSize, waitedResult.size)) {
                    // The result is labelled with the requested size, which matches the received
                    // size within 3 px.
                    result = AdResultContainer(waitedResult.result, adSize)
                } else {
                    log.error("Banner size differs from requested. Requested:[${adSize}] Received:[${waitedResult.size}]")
                    if(initialLoad) {
                        log.error("Please update 'ph_standard_banner_side_margin' attribute in SplashScreen theme")
                    }
                    // Cleared so that the next attempt waits for a new load.
                    bannerResult.value = null
                }
            } else if (waitedResult == null) {
                result = AdResultContainer(PHResult.Failure(IOException("Can't load banner")), null)
            } else {
                result = AdResultContainer(PHResult.Failure(IOException("Can't load banner")), null)
            }
        }

        // Reached only after both attempts ended in a size mismatch, when counter is 2.
        if (result == null) {
            result = AdResultContainer(
                PHResult.Failure(IOException("Failed to load banner with attempts: $counter")),
                null
            )
        }
        return result
    }

    /**
     * The continuation is handed to the provider's load listener, which resumes it. This block
     * resumes it itself only when setting up the view throws.
     */
    private suspend fun loadBanner(
        adUnitId: String,
        adSize: PHAdSize,
        listener: BannerCallback
    ): PHResult<View> =
        suspendCancellableCoroutine { continuation ->
            log.debug("loadBanner()-> Loading banner with width: ${adSize.width}")
            try {
                when(adsProvider) {
                    AdsProvider.ADMOB -> {
                        val adView = AdView(application)
                        // Falls back to the standard fixed banner size when no AdMob size can be
                        // derived.
                        val admobSize = adSize.asAdSize(application) ?: AdSize.BANNER
                        adView.setAdSize(admobSize)
                        adView.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.gravity = Gravity.CENTER
                        }
                        adView.adUnitId = adUnitId
                        adView.setOnPaidEventListener(AdMobPaidEventListener(adView))
                        adView.adListener = AdMobLoadListener(
                            listener,
                            continuation,
                            application,
                            adView
                        )
                        adView.loadAd(AdRequest.Builder().build())
                    }
                    AdsProvider.APPLOVIN -> {
                        val maxFormat: MaxAdFormat = if (adSize.sizeType == PHAdSize.SizeType.MREC) MaxAdFormat.MREC else MaxAdFormat.BANNER
                        val adView = MaxAdView(adUnitId, maxFormat, application).apply {
                            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                            setRevenueListener(AppLovinRevenueListener)

                            // Height is 250 dp for MREC and 50 dp otherwise, converted to pixels,
                            // while the width fills the parent.
                            val height =
                                if (adSize.sizeType == PHAdSize.SizeType.MREC) AppLovinSdkUtils.dpToPx(
                                    application,
                                    250
                                ) else AppLovinSdkUtils.dpToPx(application, 50)

                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                height
                            )
                        }
                        adView.apply {
                            setListener(
                                AppLovinLoadListener(
                                    continuation,
                                    listener,
                                    adView,
                                    application
                                )
                            )
                            id = ViewCompat.generateViewId()
                            loadAd()
                        }
                    }
                }
            } catch (e: Exception) {
                // Resuming a continuation that has already completed would throw, so the
                // listener's earlier resume takes priority.
                if(continuation.isActive) {
                    continuation.resume(PHResult.Failure(e))
                }
            }
            return@suspendCancellableCoroutine
        }

    /**
     * Returns at once while a preload is in flight. Otherwise it launches a new main-dispatcher
     * coroutine that loads with PreloadAdListener and publishes the result even on failure, so
     * waiters always wake up.
     */
    private fun preloadNextBanner(size: PHAdSize) {
        if (preloading) {
            return
        }
        preloading = true
        CoroutineScope(Dispatchers.Main).launch {

            val preloadedCallback = PreloadAdListener(this@BannerViewCache)
            val result = loadBanner(adUnitId, size, preloadedCallback)
            log.debug("preloadNextBanner()-> Banner load finished with success: ${result.isSuccess} Error: ${result.exceptionOrNull()}")
            // Stored with the requested size rather than the view's measured size, so match
            // compares against the request that started this preload.
            bannerResult.value = AdResultContainer(result, size)
            preloading = false
        }
    }

    /**
     * Returns true if a result appears within timeout milliseconds (10000 means 10 seconds).
     * Otherwise it writes a failure with a null size into the flow and returns false.
     */
    private suspend fun waitForBanner(timeout: Long): Boolean {
        val result = withTimeoutOrNull(timeout) {
            bannerResult.filterNotNull().first()
            return@withTimeoutOrNull true
        }
        return if (result != null) {
            true
        } else {
            log.error("Can't load banner. Timeout reached")
            //update bannerResult
            bannerResult.value =
                AdResultContainer(
                    PHResult.Failure(
                        IOException("Can't load banner. Timeout reached")
                    ), null
                )
            false
        }
    }
}
