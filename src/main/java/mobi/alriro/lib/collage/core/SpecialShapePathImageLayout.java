/*
 * Uses the shape cell's CENTER fit: bounds of 100×50 in a 300×300 rect scale by 3 to 300×150 and
 * sit 75 down.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

/**
 * An irregular shape that keeps its proportions: it is fitted into the show rect and centred
 * instead of stretched.
 */
public class SpecialShapePathImageLayout extends ShapePathImageLayout {
    public SpecialShapePathImageLayout(Context context, Path shape) {
        super(context, shape, Matrix.ScaleToFit.CENTER);
    }
}
