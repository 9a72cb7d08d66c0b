/*
 * Copies the Uri list and calls onMultiBitmapCropStart on the caller's thread. It then starts a
 * plain Thread that decodes each Uri in turn through SampleBitmapCrop.CropItemImage at outSize.
 * Success or failure is posted to the main Looper, so every callback after start runs on the UI
 * thread, and exactly one of the two arrives.
 */
package com.jalvomex.editoreffect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapsCrop;

/**
 * Crops several image Uris one after another on a background thread, each with
 * SampleBitmapCrop.CropItemImage, and hands all of them back at once on the UI thread.
 */
public class SampleAsyncMultiBitmapCrop {

    /**
     * onMultiBitmapCropStart runs at once on the calling thread. onMultiBitmapCropSuccess gets the
     * bitmaps in the order of the Uris, with null where one could not be decoded;
     * onMultiBitmapCropFail comes instead when memory runs out.
     */
    public static void AsyncMutiBitmapCropExecute(final Context context, final List<Uri> uris, final int outSize,
                                                  final AsyncMultiBitmapsCrop.OnMultiBitmapCropListener listener) {
        // Bound to the main Looper whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Later changes to the caller's list do not affect the loop.
        final List<Uri> uriList = new ArrayList<>(uris);
        listener.onMultiBitmapCropStart();
        new Thread() {
            @Override
            public void run() {
                // Filled only by the worker and handed over once, after the loop ends.
                final List<Bitmap> bitmaps = new ArrayList<>();
                try {
                    for (Uri uri : uriList) {
                        bitmaps.add(SampleBitmapCrop.CropItemImage(context, uri, outSize));
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMultiBitmapCropFail();
                        }
                    });
                    // Returning here keeps the success callback from being posted as well.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMultiBitmapCropSuccess(bitmaps);
                    }
                });
            }
        }.start();
    }
}
