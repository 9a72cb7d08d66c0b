/*
 * Adds nothing to PointF; only its type sets these points apart.
 */
package mobi.alriro.lib.collage;

import android.graphics.PointF;

/**
 * 十字连接点
 */
public class CrossPoint extends PointF {
    public CrossPoint(float x, float y) {
        super(x, y);
    }
}
