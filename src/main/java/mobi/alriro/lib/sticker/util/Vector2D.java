/*
 * Adds in-place subtraction and a signed angle between two vectors to PointF.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.PointF;

/**
 * A 2D vector for the sticker's rotate and scale gesture.
 */
public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /** Subtracts other from this vector, in place. */
    public void sub(Vector2D other) {
        x -= other.x;
        y -= other.y;
    }

    /** The signed angle in radians that turns other onto this vector (clockwise is positive on screen). */
    public float angle(Vector2D other) {
        // The difference of two atan2 values is not wrapped, so it spans (-2π, 2π). For example,
        // this = (0, 1) and other = (1, 0) gives π/2 - 0 = π/2.
        return (float) (Math.atan2(y, x) - Math.atan2(other.y, other.x));
    }
}
