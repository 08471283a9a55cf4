// Stand-in for ScrollingPagerIndicator (ru.tinkoff.scrollingpagerindicator, not served by the
// registry here): a row of dots, one per page of the attached pager, the current one filled.
package ru.tinkoff.scrollingpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ScrollingPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Sizes and colors are fixed here and XML attributes are ignored, unlike the library's view,
     * which takes them from its XML attributes.
     */
    private val density = resources.displayMetrics.density
    private val dotSize = 6 * density
    private val spacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var attached: PagerAttacher<*>? = null

    var dotColor = Color.LTGRAY
    var selectedDotColor = Color.DKGRAY

    var dotCount = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var currentPosition = 0
        set(value) {
            field = value
            invalidate()
        }

    fun <T> attachToPager(pager: T, attacher: PagerAttacher<T>) {
        attached?.detachFromPager()
        attached = attacher
        attacher.attachToPager(this, pager)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (dotCount * dotSize + (dotCount - 1).coerceAtLeast(0) * spacing).toInt()
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val total = dotCount * dotSize + (dotCount - 1).coerceAtLeast(0) * spacing
        var x = (width - total) / 2 + dotSize / 2
        val y = height / 2f
        // Every dot is drawn, however many there are, unlike the library, which shows a limited
        // window of dots and scrolls it.
        for (i in 0 until dotCount) {
            paint.color = if (i == currentPosition) selectedDotColor else dotColor
            canvas.drawCircle(x, y, dotSize / 2, paint)
            x += dotSize + spacing
        }
    }

    /** Keeps the indicator in step with one kind of pager. */
    interface PagerAttacher<T> {
        fun attachToPager(indicator: ScrollingPagerIndicator, pager: T)
        fun detachFromPager()
    }
}
