/*
 * Fills a NativeAdView layout from a loaded NativeAd. Each asset is written into its child view,
 * and that view is handed to the matching NativeAdView property only when the asset is shown.
 * Optional slots are hidden when their asset is missing. The placeholder is then swapped for the
 * content, and the ad is attached last.
 */
package ads.nativeview

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Binds AdMob native ad assets to [NativeAdView] views.
 */
object NativeAdViewBinder {
    @JvmStatic
    fun bindNativeAd(nativeAd: NativeAd, view: NativeAdView) {
        val headlineView: TextView = view.findViewById(R.id.ad_headline)
        headlineView.text = nativeAd.headline
        view.headlineView = headlineView

        // One TextView serves both store and advertiser, and the store shows only when there is no
        // advertiser. So store "A" with advertiser "B" shows "B" as the advertiser view; with
        // neither, the text is blanked and no view is assigned.
        val priceView: TextView = view.findViewById(R.id.ad_price)
        val storeValue = nativeAd.store.orEmpty()
        val advertiserValue = nativeAd.advertiser.orEmpty()
        when {
            storeValue.isNotEmpty() && advertiserValue.isEmpty() -> {
                priceView.text = nativeAd.store
                view.storeView = priceView
            }

            !TextUtils.isEmpty(nativeAd.advertiser) -> {
                priceView.text = nativeAd.advertiser
                view.advertiserView = priceView
            }

            else -> priceView.text = ""
        }

        val bodyView: TextView = view.findViewById(R.id.ad_body)
        bodyView.text = nativeAd.body
        view.bodyView = bodyView

        // The stars view is optional in the layout, and a null or zero rating hides it.
        val ratingBar: RatingBar? = view.findViewById(R.id.ad_stars)
        if (ratingBar != null) {
            val starRating = nativeAd.starRating?.toFloat() ?: 0f
            if (starRating > 0f) {
                ratingBar.visibility = View.VISIBLE
                ratingBar.rating = starRating
                view.starRatingView = ratingBar
            } else {
                ratingBar.visibility = View.GONE
            }
        }

        // The icon is handled only inside this branch, so a layout without ad_media leaves its
        // icon view unchanged.
        val mediaView: MediaView? = view.findViewById(R.id.ad_media)
        if (mediaView != null) {
            view.mediaView = mediaView
            val iconView: ImageView = view.findViewById(R.id.ad_app_icon)
            if (nativeAd.icon != null) {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(nativeAd.icon!!.drawable)
                view.iconView = iconView
            } else {
                iconView.visibility = View.GONE
            }
        }

        val ctaButton: Button = view.findViewById(R.id.ad_call_to_action)
        if (nativeAd.callToAction != null) {
            ctaButton.visibility = View.VISIBLE
            ctaButton.text = nativeAd.callToAction
            view.callToActionView = ctaButton
        } else {
            ctaButton.visibility = View.GONE
        }

        view.visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.ad_content_container).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.ad_shimmer).visibility = View.GONE
        // Runs last, after every asset view above has been assigned.
        view.setNativeAd(nativeAd)
    }
}
