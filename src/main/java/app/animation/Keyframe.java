/*
 * Describes one animation segment: a start and end value of type T, the frames where it begins and
 * ends, and either one interpolator or separate x and y interpolators. The two progress getters
 * turn frames into fractions of the composition's frame range, using the composition's l and m
 * fields. They cache the results in startProgress and endProgress, where Float.MIN_VALUE means not
 * yet computed. Without a composition the keyframe spans the whole range, 0 to 1, and nothing is
 * cached. isStatic reports whether all three interpolators are absent.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import bridges.KeyframeValue;

import com.airbnb.lottie.g_2;

public class Keyframe<T> {
    public final float startFrame;
    /**
     * Null means the segment has no end frame, and getEndProgress then treats it as ending at 1.
     */
    public Float endFrame;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final T startValue;
    public T endValue;
    public final g_2 composition;
    public float startValueFloat = -3987645.8f;
    public float endValueFloat = -3987645.8f;
    public int startValueInt = 784923401;
    public int endValueInt = 784923401;
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    public PointF pathStartValue = null;
    public PointF pathEndValue = null;

    public Keyframe(g_2 composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(g_2 composition, T startValue, T endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Takes untyped values and casts them to T unchecked, so a wrong type only surfaces when a
     * value is read as T. It sets no single interpolator and no end frame.
     */
    public Keyframe(g_2 composition, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame) {
        this.composition = composition;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        this.interpolator = null;
        this.xInterpolator = (Interpolator) xInterpolator;
        this.yInterpolator = (Interpolator) yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    /**
     * Spans Float.MIN_VALUE to Float.MAX_VALUE frames with no composition or interpolator, so
     * isStatic is true and progress runs from 0 to 1.
     */
    public Keyframe(KeyframeValue startValue, KeyframeValue endValue) {
        this.composition = null;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Static keyframe whose end value is the same object as its start value.
     */
    public Keyframe(T startValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public final float getEndProgress() {
        g_2 composition = this.composition;
        if (composition == null) {
            return 1.0f;
        }
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0f;
            } else {
                // Worked example: with l 0, m 100, startFrame 25 and endFrame 50, the result is
                // 0.25 + 25 / 100 = 0.5. The length is divided in double and then narrowed to
                // float.
                this.endProgress = (float) (getStartProgress() + (((double) (this.endFrame.floatValue() - this.startFrame)) / ((double) (composition.m - composition.l))));
            }
        }
        return this.endProgress;
    }

    public final float getStartProgress() {
        g_2 composition = this.composition;
        if (composition == null) {
            return 0.0f;
        }
        if (this.startProgress == Float.MIN_VALUE) {
            float f = composition.l;
            // For example, l 0, m 100 and startFrame 25 give (25 - 0) / (100 - 0) = 0.25.
            this.startProgress = (this.startFrame - f) / (composition.m - f);
        }
        return this.startProgress;
    }

    public final boolean isStatic() {
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public final String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
