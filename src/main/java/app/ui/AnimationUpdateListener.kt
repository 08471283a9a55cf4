/*
 * Forwards each ValueAnimator frame to the view, with kind choosing both the cast type and how the
 * frame is applied: a horizontal scroll, a field set and redrawn, or a static helper call.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.DrawerLayoutUtils
import com.yandex.div.internal.widget.slider.SliderView
import com.yandex.div.internal.widget.tabs.BaseIndicatorTabLayout

public class AnimationUpdateListener(
    public val view: View,
    public val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Any kind other than 0 to 3 falls to the slider branch. The view must match the cast, or
        // a ClassCastException is thrown.
        when (kind) {
            0 -> (view as BaseIndicatorTabLayout).scrollTo(animation.getAnimatedValue() as Int, 0)
            1 -> {
                val indicator = view as BaseIndicatorTabLayout.c_2
                // At fraction 0.25 the field becomes 0.75, so it moves from 1 to 0 over the run.
                indicator.v = 1.0f - animation.getAnimatedFraction()
                indicator.postInvalidateOnAnimation()
            }
            2 -> com.applovin.exoplayer2.ui.d_2.a(view as com.applovin.exoplayer2.ui.d_2, animation)
            3 -> DrawerLayoutUtils.a(view as DrawerLayout, animation)
            else -> {
                val sliderView = view as SliderView
                // Here the animator must yield Float values; kind 0 needs Int values instead.
                sliderView.v = animation.getAnimatedValue() as Float
                sliderView.postInvalidateOnAnimation()
            }
        }
    }
}
