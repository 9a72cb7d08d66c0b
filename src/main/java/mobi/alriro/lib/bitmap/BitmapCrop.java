/*
 * Fills a target size from the centre of a source bitmap without stretching. The part of the
 * source cut off is whatever does not fit the target ratio.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Centre crops.
 */
public class BitmapCrop {

    /** A new mutable width x height bitmap: the centre of src at the same ratio, scaled. src is kept. */
    public static Bitmap cropCenterScaleBitmap(Bitmap src, int width, int height) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        Rect from;
        // Compares the ratios srcW/srcH and width/height by cross-multiplying in long, which
        // avoids float rounding and int overflow. Example: a 1000x500 source to 200x200 gives
        // 200000 > 100000, so the source is wider. w = 500*200/200 = 500, and columns 250 to 750
        // are taken. Width and height must be above zero.
        if ((long) srcW * height > (long) srcH * width) {
            int w = (int) ((long) srcH * width / height);
            from = new Rect((srcW - w) / 2, 0, (srcW - w) / 2 + w, srcH);
        } else {
            // Source as tall or taller than the target ratio: keep full width and take a centred
            // band of rows.
            int h = (int) ((long) srcW * height / width);
            from = new Rect(0, (srcH - h) / 2, srcW, (srcH - h) / 2 + h);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap filter flag smooths the scale from the source rectangle to the whole target.
        new Canvas(out).drawBitmap(src, from, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
