/*
 * Only the callback contract for cropping several images lives here: a start notice, then either
 * one success carrying the whole list or one failure. The class has no members of its own and
 * exists to hold the nested interface.
 */
package mobi.alriro.lib.bitmap.multi;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Cropping of several image Uris; the app's SampleAsyncMultiBitmapCrop does the work and reports
 * through this listener.
 */
public class AsyncMultiBitmapsCrop {

    public interface OnMultiBitmapCropListener {
        void onMultiBitmapCropStart();

        /** All bitmaps in the order of the Uris (null where one failed), on the UI thread. */
        void onMultiBitmapCropSuccess(List<Bitmap> bitmaps);

        void onMultiBitmapCropFail();
    }
}
