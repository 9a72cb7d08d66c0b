/*
 * Holds the arguments for one crop until execute. setData and setOnBitmapCropListener must come
 * first; fields left unset are passed on as null or zero.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.net.Uri;

/**
 * One asynchronous crop set up step by step: setData, setOnBitmapCropListener, then execute.
 */
public class AsyncBitmapCrop23 {

    private Context context;
    private Uri uri;
    private int size;
    private OnBitmapCropListener listener;

    public void setData(Context context, Uri uri, int size) {
        this.context = context;
        this.uri = uri;
        this.size = size;
    }

    public void setOnBitmapCropListener(OnBitmapCropListener listener) {
        this.listener = listener;
    }

    /** As AsyncBitmapCropExecute.asyncBitmapCrop: the listener gets the bitmap, or null, on the UI thread. */
    public void execute() {
        // Each call starts a new background decode with the current fields, so calling it twice
        // delivers two results to the listener.
        AsyncBitmapCropExecute.asyncBitmapCrop(context, uri, size, listener);
    }
}
