/*
 * Starts one plain thread per call to run SampleBitmapCrop.CropItemImage. The result is then
 * posted back through a main-looper Handler, so the listener always runs on the UI thread
 * whichever thread called.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalvomex.editoreffect.utils.SampleBitmapCrop;

/**
 * Decodes an image Uri off the UI thread: sampled to the size and turned upright by its EXIF
 * orientation (SampleBitmapCrop.CropItemImage).
 */
public class AsyncBitmapCropExecute {

    /** The listener gets the bitmap on the UI thread, or null when it could not be decoded. */
    public static void asyncBitmapCrop(final Context context, final Uri uri, final int size, final OnBitmapCropListener listener) {
        // Bound to the main looper, not the caller's, so the callback lands on the UI thread even
        // when this is called from a thread without a looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = SampleBitmapCrop.CropItemImage(context, uri, size);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // A final copy is needed because bitmap is reassigned and the anonymous Runnable
                // can only capture final locals.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(result);
                    }
                });
            }
        }.start();
    }
}
