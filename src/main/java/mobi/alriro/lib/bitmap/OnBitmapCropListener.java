/*
 * Single-method callback that delivers the outcome of one bitmap decode-and-crop job.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Receives a decoded and cropped bitmap on the UI thread; the bitmap is null when it failed.
 */
public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bitmap);
}
