/*
 * Drawing strategy that a cell delegates to. When one is set, ImageLayout skips its own photo
 * drawing and its overlays.
 */
package mobi.alriro.lib.collage;

import android.graphics.Canvas;

/**
 * Draws an image cell in a shape: on screen in the cell's own coordinates, and into the output
 * canvas, where x maps by outWidth / viewWidth and y by outHeight / viewHeight.
 */
public interface LayoutDrawInterface {
    void drawInView(Canvas canvas);

    void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight);
}
