/*
 * Supplies only the mask shape for an arbitrary path; CircularDrawExecutor does the rest of the
 * drawing and passes the target rect and scale. The path is used by reference, so whoever owns it
 * can reshape it between draws.
 */
package mobi.alriro.lib.collage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * Draws the cell cut to a path given in the cell's own coordinates. The path is read at each
 * draw, so a layout that rebuilds the same Path object is followed.
 */
public class PathMaskDrawExecutor implements LayoutDrawInterface {
    private final CircularDrawExecutor maskDraw;

    public PathMaskDrawExecutor(ImageLayout imageLayout, final Path path) {
        maskDraw = new CircularDrawExecutor(imageLayout) {
            @Override
            protected void drawMask(Canvas canvas, RectF rect, float scale, Paint paint) {
                // The path is scaled first and then translated. A path point (10, 20) with scale 2
                // and a rect at (100, 50) lands at (120, 90).
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(rect.left, rect.top);
                // Transforming into a new Path leaves the shared path unchanged for the next draw.
                Path canvasPath = new Path();
                path.transform(matrix, canvasPath);
                canvas.drawPath(canvasPath, paint);
            }
        };
    }

    @Override
    public void drawInView(Canvas canvas) {
        maskDraw.drawInView(canvas);
    }

    @Override
    public void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        maskDraw.drawInBitmap(canvas, outWidth, outHeight, viewWidth, viewHeight);
    }
}
