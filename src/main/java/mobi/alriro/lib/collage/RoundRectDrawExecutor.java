/*
 * Supplies CircularDrawExecutor with a rounded-rect mask whose radius comes from two setters. Both
 * values start at 0, so the corners stay square until both are set.
 */
package mobi.alriro.lib.collage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * Draws the cell cut to a rounded rectangle. The corner radius is roundScale × roundSize / 2, so a
 * scale of 1 rounds the smallest cell of the puzzle (roundSize, its shorter side) into a pill.
 */
public class RoundRectDrawExecutor implements LayoutDrawInterface {
    private final CircularDrawExecutor maskDraw;
    /**
     * Fraction of the full pill radius; 0 keeps square corners.
     */
    private float roundScale;
    /**
     * Length whose half is the radius at a scale of 1.
     */
    private float roundSize;

    public RoundRectDrawExecutor(ImageLayout imageLayout) {
        maskDraw = new CircularDrawExecutor(imageLayout) {
            @Override
            protected void drawMask(Canvas canvas, RectF rect, float scale, Paint paint) {
                // Multiplying by scale keeps the rounding proportional in the output bitmap. For
                // example, roundScale 0.5, roundSize 200 and scale 1.5 give 0.5 × 200 / 2 × 1.5 =
                // 75.
                float radius = roundScale * roundSize / 2 * scale;
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        };
    }

    public void setRoundScale(float roundScale) {
        this.roundScale = roundScale;
    }

    public void setRoundSize(float roundSize) {
        this.roundSize = roundSize;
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
