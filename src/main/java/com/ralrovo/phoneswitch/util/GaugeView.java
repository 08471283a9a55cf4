/*
 * Custom view that draws an arc gauge. The constructor reads the stroke, colors, angles and
 * maximum from styled attributes. onDraw fits a square inside the view, draws a full-sweep track,
 * then draws a filled arc whose sweep is proportional to value/maxValue, shaded by a gradient
 * between two RGB triplets. Every setter stores its field and invalidates, so each change redraws
 * on the next frame.
 */
package com.ralrovo.phoneswitch.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralrovo.phoneswitch.R;

public class GaugeView extends View {

	/**
	 * Current reading. The fill sweeps value/maxValue of angles, so with 270° and a maximum of
	 * 1000 a value of 500 sweeps 135°.
	 */
	public int value = 0;
	public int maxValue;
	public int backgroundColor;
	public int fillColor;
	/**
	 * The two RGB triplets are the start and end colors of the fill gradient; all start at 0, so
	 * the fill is black until they are set.
	 */
	public int redColor1 = 0;
	public int greenColor1 = 0;
	public int blueColor1 = 0;
	public int redColor2 = 0;
	public int greenColor2 = 0;
	public int blueColor2 = 0;
	public float strokeWidth;
	public int startAngle;
	public int angles;
	/**
	 * Paint and bounds are created on the first draw and reused afterwards, so later frames do not
	 * allocate them again.
	 */
	public Paint paint = null;
	public RectF arcBounds = null;

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by index from R.styleable.GaugeView. The defaults are a 10px stroke,
		// white background, light gray fill, start at 135°, a 270° sweep and a max of 1000.
		TypedArray styled_attributes = context.obtainStyledAttributes(attrs,
				R.styleable.GaugeView, 0, 0);

		setStrokeWidth(styled_attributes.getDimension(5, 10));
		setBackgroundColor(styled_attributes.getColor(1, Color.WHITE));
		setFillColor(styled_attributes.getColor(2, Color.LTGRAY));
		setStartAngle(styled_attributes.getInt(4, 135));
		setAngles(styled_attributes.getInt(0, 270));
		setMaxValue(styled_attributes.getInt(3, 1000));
		// Returns the TypedArray to the system; it must not be read after this call.
		styled_attributes.recycle();
	}

	public int getAngles() {
		return angles;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getBlueColor1() {
		return blueColor1;
	}

	public int getBlueColor2() {
		return blueColor2;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getGreenColor1() {
		return greenColor1;
	}

	public int getGreenColor2() {
		return greenColor2;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getRedColor1() {
		return redColor1;
	}

	public int getRedColor2() {
		return redColor2;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getValue() {
		return value;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		float edgeSize = 0;
		super.onDraw(canvas);

		// Uses the shorter side so the gauge fits as a circle; a 300x200 view gives 200.
		if (getWidth() < getHeight()) {
			edgeSize = getWidth();
		} else {
			edgeSize = getHeight();
		}

		// Insets by one stroke width on each side. With an edge of 200 and a stroke of 10, the
		// adjusted edge is 180 and the radius is 90.
		float adjustedEdgeSize = edgeSize - (strokeWidth * 2);
		float radius = 0;
		if (adjustedEdgeSize < adjustedEdgeSize) {
			radius = adjustedEdgeSize / 2;
		} else {
			radius = adjustedEdgeSize / 2;
		}

		if (arcBounds == null)
			arcBounds = new RectF();
		// Centers a square of side adjustedEdgeSize. For 300x200 with stroke 10: left = 280/2 - 90
		// + 10 = 60, top = 180/2 - 90 + 10 = 10, giving the box 60,10 to 240,190.
		arcBounds.set(
				((getWidth() - (strokeWidth * 2)) / 2) - radius + strokeWidth,
				((getHeight() - (strokeWidth * 2)) / 2) - radius + strokeWidth,
				((getWidth() - (strokeWidth * 2)) / 2) - radius + strokeWidth
						+ adjustedEdgeSize,
				((getHeight() - (strokeWidth * 2)) / 2) - radius + strokeWidth
						+ adjustedEdgeSize);

		if (paint == null)
			paint = new Paint();

		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.ascent();
		paint.setStrokeCap(Paint.Cap.ROUND);

		// Because a shader is set on the paint, the track is painted with this constant light-blue
		// gradient rather than a flat backgroundColor.
		paint.setColor(backgroundColor);
		LinearGradient backgroundColorGradient = new LinearGradient(0, 0, 100,
				40, Color.rgb(112, 181, 249), Color.rgb(112, 181, 249),
				Shader.TileMode.CLAMP);
		paint.setShader(backgroundColorGradient);
		// The track covers the whole sweep of angles, starting at startAngle.
		canvas.drawArc(arcBounds, startAngle, angles, false, paint);

		paint.setColor(fillColor);
		// The fill gradient runs from the top-left corner toward (100, view height) between the
		// two RGB triplets.
		LinearGradient FillColorGradient = new LinearGradient(0, 0, 100,
				this.getHeight(), Color.rgb(redColor1, greenColor1, blueColor1),
				Color.rgb(redColor2, greenColor2, blueColor2),
				Shader.TileMode.CLAMP);
		paint.setShader(FillColorGradient);
		// The startAngle terms cancel, leaving |angles| / maxValue * value; for example 270/1000 *
		// 250 = 67.5°. A maxValue of 0 makes this Infinity, or NaN when value is also 0.
		canvas.drawArc(
				arcBounds,
				startAngle,
				(float) ((startAngle + (Math.abs(angles) / (double) maxValue )* value) - startAngle),
				false, paint);
	}

	public void setAngles(int angles) {
		this.angles = angles;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	public void setBlueColor1(int blueColor1) {
		this.blueColor1 = blueColor1;
		invalidate();
	}

	public void setBlueColor2(int blueColor2) {
		this.blueColor2 = blueColor2;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public void setGreenColor1(int greenColor1) {
		this.greenColor1 = greenColor1;
		invalidate();
	}

	public void setGreenColor2(int greenColor2) {
		this.greenColor2 = greenColor2;
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setRedColor1(int redColor1) {
		this.redColor1 = redColor1;
		invalidate();
	}

	public void setRedColor2(int redColor2) {
		this.redColor2 = redColor2;
		invalidate();
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	/**
	 * Storing the new reading and invalidating makes the next onDraw redraw the fill at the new
	 * sweep.
	 */
	public void setValue(int value) {
		this.value = value;
		invalidate();

	}
}
