/*
 * Holds one watermark bitmap loaded from assets and fixed ratios that size and place it against
 * the export frame. loadImage recycles any earlier bitmap before loading and records the new one's
 * width-to-height ratio; release recycles it and drops the reference.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class WatermarkHandler {

    private Bitmap watermarkBitmap;

    /**
     * 水印宽度与导出宽度比例
     */
    private final float widthScale = 0.20555556f;
    /**
     * 水印右侧距离与导出宽度比例
     */
    private final float rightScale = 0.041666668f;
    /**
     * 水印底部距离与导出高度比例
     */
    private final float bottomScale = 0.0125f;

    /**
     * Width over height of the loaded bitmap, 1 before any load; a 1080-wide export then gets a
     * watermark about 222 px wide and 222 / whScale high, 45 px from the right.
     */
    private float whScale = 1;

    public void loadImage(Resources resources, String source) {
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled())
            watermarkBitmap.recycle();
        watermarkBitmap = BitmapUtil.getImageFromAssetsFile(resources, source);
        whScale = (float) watermarkBitmap.getWidth() / (float) watermarkBitmap.getHeight();
    }

    public void release() {
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled())
            watermarkBitmap.recycle();
        watermarkBitmap = null;
    }

    public Bitmap getWatermarkBitmap() {
        return watermarkBitmap;
    }

    public float getWhScale() {
        return whScale;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getRightScale() {
        return rightScale;
    }

    public float getBottomScale() {
        return bottomScale;
    }
}
