/*
 * Fits a fixed shape path to a cell. On each location change, the shape's bounds are mapped onto a
 * rect the size of the show rect placed at (0, 0). The result is written to drawPath, rounded and
 * redrawn. The mask executor holds drawPath itself, so it sees each update.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import mobi.alriro.lib.collage.PathMaskDrawExecutor;

/**
 * A cell cut to a shape (for instance one parsed by SvgPathParser). The shape's bounds are
 * stretched over the show rect, and it draws through a path mask.
 */
public class ShapePathImageLayout extends ImageLayout {
    private final Path shape;
    private final Matrix.ScaleToFit scaleToFit;
    private final Path drawPath = new Path();
    private float layoutRound;

    public ShapePathImageLayout(Context context, Path shape) {
        this(context, shape, Matrix.ScaleToFit.FILL);
    }

    protected ShapePathImageLayout(Context context, Path shape, Matrix.ScaleToFit scaleToFit) {
        super(context);
        this.shape = shape;
        this.scaleToFit = scaleToFit;
        setLayoutDraw(new PathMaskDrawExecutor(this, drawPath));
    }

    /**
     * The shape in the cell's own coordinates.
     */
    public Path getDrawPath() {
        return drawPath;
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        locationChanged();
    }

    @Override
    protected void locationChanged() {
        super.locationChanged();
        RectF bounds = new RectF();
        // Bounds are taken every time from the untouched source shape, because transform writes
        // only into drawPath. Example with FILL: bounds of 100×50 mapped onto a 300×300 show rect
        // scale x by 3 and y by 6.
        shape.computeBounds(bounds, true);
        RectF showRect = new RectF();
        getShowLocationRect(showRect);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(bounds, new RectF(0, 0, showRect.width(), showRect.height()), scaleToFit);
        shape.transform(matrix, drawPath);
        roundPath(drawPath, layoutRound);
        invalidate();
    }
}
