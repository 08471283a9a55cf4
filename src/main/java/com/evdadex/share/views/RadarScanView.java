/*
 * Draws a radar-style view: two concentric rings plus a disc shaded by a sweep gradient that a
 * handler loop rotates. The constructor reads colors and builds paints, onMeasure falls back to a
 * 300dp square, onSizeChanged sets the center and radius, and onDraw uses these with the current
 * rotation matrix. The rotate runnable and stop share the stopped flag and the handler, so stop
 * ends the loop by setting the flag and dropping any pending post.
 */
package com.evdadex.share.views;

import com.evdadex.share.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class RadarScanView extends View {
    public int ringColor = Color.parseColor("#00ABFF");
    public int sweepColor = Color.parseColor("#0064DF");
    public int trailColor = Color.parseColor("#500068C1");
    public final Paint ringPaint;
    public final Paint sweepPaint;
    public final int defaultWidth;
    public final int defaultHeight;
    public int centerX;
    public int centerY;
    public int radius;

    /**
     * Starts true, so the rotate runnable returns at once until this flag is cleared.
     */
    public boolean stopped = true;
    public int rotation;
    public Matrix rotationMatrix;
    public final Handler handler = new Handler();
    /**
     * Each run adds 2 degrees, builds a fresh matrix rotated about the center and reposts itself
     * 10 ms later, so the sweep turns roughly 200 degrees a second while running.
     */
    public final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // 每帧旋转扫描角度
            rotation += 2;
            rotationMatrix = new Matrix();
            rotationMatrix.postRotate(rotation, centerX, centerY);
            postInvalidate();
            handler.postDelayed(this, 10);
        }
    };

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RadarScanView);

            // Indices 0, 1 and 2 follow the order of R.styleable.RadarScanView; the fields'
            // initial values are the fallbacks.
            ringColor = typedArray.getColor(0, ringColor);
            sweepColor = typedArray.getColor(1, sweepColor);
            trailColor = typedArray.getColor(2, trailColor);
            typedArray.recycle();
        }

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);

        sweepPaint = new Paint();
        sweepPaint.setColor(sweepColor);
        sweepPaint.setAntiAlias(true);

        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // Converts 300dp to pixels with rounding; at density 2.0 this is 600.5, truncated to 600.
        defaultWidth = (int) (300 * display.density + 0.5f);
        defaultHeight = (int) (300 * display.density + 0.5f);

        rotationMatrix = new Matrix();
    }

    public final void stop() {
        stopped = true;
        handler.removeCallbacks(rotateRunnable);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ring radii are 3/7 and 2/7 of the shorter side; a 700x600 view gives radius 600 and
        // rings of 257 and 171 px by integer division.
        canvas.drawCircle(centerX, centerY, radius * 3 / 7, ringPaint);
        canvas.drawCircle(centerX, centerY, radius * 2 / 7 , ringPaint);

        // Shades from color 0, which is fully transparent, to sweepColor around the center; the
        // rotation is concatenated afterward, so it turns only the disc drawn next, not the rings
        // already drawn.
        SweepGradient shader = new SweepGradient(centerX, centerY, 0, sweepColor);
        sweepPaint.setShader(shader);
        canvas.concat(rotationMatrix);
        canvas.drawCircle(centerX, centerY, radius * 3 / 7 , sweepPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth, measureHeight;
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the 300dp default at the parent's limit,
        // and any other mode uses the default.
        if (widthMeasureMode == MeasureSpec.EXACTLY) {
            measureWidth = widthMeasureSize;
        } else if (widthMeasureMode == MeasureSpec.AT_MOST) {
            measureWidth = Math.min(defaultWidth, widthMeasureSize);
        } else {
            measureWidth = defaultWidth;
        }

        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMeasureMode == MeasureSpec.EXACTLY) {
            measureHeight = heightMeasureSize;
        } else if (heightMeasureMode == MeasureSpec.AT_MOST) {
            measureHeight = Math.min(defaultHeight, heightMeasureSize);
        } else {
            measureHeight = defaultHeight;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // Holds the full shorter side rather than half of it, which is why onDraw scales it down
        // by sevenths.
        radius = Math.min(w, h);
    }

}
