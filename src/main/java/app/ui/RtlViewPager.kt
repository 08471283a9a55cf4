/*
 * Mirrors ViewPager page indices in right-to-left layouts, so callers keep using logical
 * positions. Index reads and writes map item i to count - i - 1 through the adapter. Listeners
 * passed to b are wrapped in RtlPageChangeListener, which maps scroll and selection positions the
 * same way before forwarding them. listenerMap ties each caller's listener to its wrapper, so t
 * can find the instance that was actually handed to the superclass. Without an adapter, no mapping
 * happens.
 */
package app.ui

import android.content.Context
import androidx.viewpager.widget.ViewPager
import util.ViewUtils
import java.util.HashMap

/**
 * ViewPager that mirrors page positions when its layout direction is RTL.
 */
public open class RtlViewPager(context: Context) : ViewPager(context, null) {
    /**
     * Wrappers registered with the pager, keyed by the listener they forward to.
     */
    public val listenerMap = HashMap<OnPageChangeListener, RtlPageChangeListener>()

    public inner class RtlPageChangeListener(public val listener: OnPageChangeListener) :
        OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            var position = position
            var positionOffset = positionOffset
            var positionOffsetPixels = positionOffsetPixels
            val viewPager = this@RtlViewPager
            val adapter = super@RtlViewPager.getAdapter()
            if (ViewUtils.isRtl(viewPager) && adapter != null) {
                val count = adapter.count
                // The added term is always zero, because 1 - 1.0f is 0, so the pixel offset enters
                // the loop unchanged.
                positionOffsetPixels = ((1 - 1.0f) * viewPager.width).toInt() + positionOffsetPixels
                // Folds whole page widths of offset into position. For example, with width 1000,
                // count 5, position 1 and 300 px, the loop gives position 2 and -700 px, which are
                // mirrored to position 2, 700 px and an offset of 0.7.
                while (position < count && positionOffsetPixels > 0) {
                    position++
                    positionOffsetPixels -= (viewPager.width * 1.0f).toInt()
                }
                position = count - position - 1
                positionOffsetPixels = -positionOffsetPixels
                positionOffset = positionOffsetPixels / (viewPager.width * 1.0f)
            }
            this.listener.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            val viewPager = this@RtlViewPager
            val adapter = super@RtlViewPager.getAdapter()
            var position = position
            if (ViewUtils.isRtl(viewPager) && adapter != null) {
                position = adapter.count - position - 1
            }
            this.listener.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            listener.onPageScrollStateChanged(state)
        }
    }

    /* **************************** Overridden methods ****************************** */

    override fun getCurrentItem(): Int {
        var superCurrent = super.getCurrentItem()
        val adapter = super.getAdapter()
        if (adapter != null && ViewUtils.isRtl(this@RtlViewPager)) {
            superCurrent = adapter.count - superCurrent - 1
        }
        return superCurrent
    }

    override fun setCurrentItem(item: Int) {
        val adapter = super.getAdapter()
        super.setCurrentItem(if (adapter != null && ViewUtils.isRtl(this@RtlViewPager)) adapter.count - item - 1 else item)
    }

    final override fun w(item: Int) {
        val adapter = super.getAdapter()
        super.w(if (adapter != null && ViewUtils.isRtl(this@RtlViewPager)) adapter.count - item - 1 else item)
    }

    final override fun b(listener: OnPageChangeListener) {
        val wrapper = RtlPageChangeListener(listener)
        // Adding the same listener twice replaces its map entry, so only the newest wrapper can
        // later be removed through t.
        listenerMap.put(listener, wrapper)
        super.b(wrapper)
    }

    final override fun t(listener: OnPageChangeListener) {
        // Looks up the wrapper because the superclass holds the wrapper, not the caller's
        // listener. An unregistered listener is ignored.
        val wrapper = listenerMap.remove(listener)
        if (wrapper != null) {
            super.t(wrapper)
        }
    }
}
