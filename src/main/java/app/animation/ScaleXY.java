/*
 * Holds a mutable horizontal and vertical scale pair, defaulting to 1 on both axes, and prints it
 * as scaleX, then x, then scaleY.
 */
package app.animation;

public final class ScaleXY {
    public float scaleX;
    public float scaleY;

    public ScaleXY() {
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
    }

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public String toString() {
        return this.scaleX + "x" + this.scaleY;
    }
}
