/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.instafilter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

public class GPUFilter {

    /** Hands a new filtered bitmap to the listener later, on the main thread; src is kept. */
    public static void asyncFilterForFilter(Bitmap src, GPUImageFilter filter, final OnPostFilteredListener listener) {
        final Bitmap result = AsyncGpuFliterUtil.filter(src, filter, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.postFiltered(result);
            }
        });
    }
}
