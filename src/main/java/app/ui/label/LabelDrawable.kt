/*
 * Draws LabelHelper's text centred in the bounds, shifted by the style's c and d offsets. The
 * intrinsic size adds the absolute offsets so the shifted text still fits.
 */
package app.ui.label

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.yandex.div.internal.widget.slider.b_2
import kotlin.math.abs

/**
 * Drawable that contains label.
 */
public class LabelDrawable(public val style: b_2) : Drawable() {

  public val rect: RectF = RectF()
  public val labelHelper: LabelHelper = LabelHelper(style)

  override fun draw(canvas: Canvas)
  {
    val rect = rect
    // rect is refreshed from bounds on every draw. getIntrinsicWidth reads it, so before the first
    // draw that width is just abs(style.c).
    rect.set(bounds)

    val centerX = rect.centerX()
    val centerY = rect.centerY()
    val labelHelper = labelHelper
    val text = labelHelper.text ?: return

    // With bounds 0..100, textWidth 20 and c 4, x = 50 - 20 + 4 = 34.
    canvas.drawText(
      text,
      centerX - labelHelper.textWidth + style.c,
      (centerY + labelHelper.baseline) + style.d,
      labelHelper.paint
    )
  }

  /**
   * Alpha and color filter are ignored, so the paint keeps its own values.
   */
  override fun setAlpha(alpha: Int)
  {
  }

  override fun setColorFilter(colorFilter: ColorFilter?)
  {
  }

  /**
   * Reported as TRANSLUCENT, since only the text is painted and the rest of the bounds stays transparent.
   */
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  override fun getIntrinsicWidth(): Int =  (rect.width() + abs(style.c)).toInt()

  /**
   * Height is style.a plus abs(d): a = 12 and d = -3 gives 15.
   */
  override fun getIntrinsicHeight(): Int = (style.a + abs(style.d)).toInt()
}
