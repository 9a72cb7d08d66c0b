/*
 * Holds one asset picture for an overlay view. loadImage decodes it on demand and dispose releases
 * it. The two may alternate, since a missing or recycled bitmap is decoded again.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A picture from the assets laid over the puzzle at a fixed rect (collage pixels). It is decoded
 * when the puzzle is shown and freed when the puzzle is replaced.
 */
public class StickerImageLayout extends ImageView {
    private final String assetPath;
    private final RectF locationRect;
    private Bitmap bitmap;

    public StickerImageLayout(Context context, String assetPath, RectF locationRect) {
        super(context);
        this.assetPath = assetPath;
        // Copied, so later changes to the caller's rect don't move the reported location.
        this.locationRect = new RectF(locationRect);
        setScaleType(ScaleType.FIT_XY);
        ImageLayout.setViewLocation(this, locationRect);
    }

    public void loadImage() {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), assetPath);
        }
        setImageBitmap(bitmap);
    }

    public void dispose() {
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled one.
        // getBitmap returns null after this until loadImage runs.
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
