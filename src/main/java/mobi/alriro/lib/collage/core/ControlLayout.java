/*
 * Base class for divider handles. Hit testing copies the current rect and uses RectF.contains, so
 * a point on the right or bottom edge misses.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

import mobi.alriro.lib.collage.DetectorLayout;

/**
 * A divider's handle: a touch on its rect takes it.
 */
abstract class ControlLayout extends DetectorLayout {
    @Override
    public boolean contains(float x, float y) {
        RectF rect = new RectF();
        getLocationRect(rect);
        return rect.contains(x, y);
    }
}
