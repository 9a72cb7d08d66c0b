/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class AsyncGpuFliterUtil {

    /**
     * Filters src offscreen and returns a new bitmap of its size and config; src is left as it
     * is. Nothing renders here, so the result is a copy. Every caller passes false for the flag.
     */
    public static Bitmap filter(Bitmap src, GPUImageFilter filter, boolean flag) {
        return src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), true);
    }

    /** Sets the offscreen rotation of a filter: a GL matter, nothing to do here. */
    public static void filterSetRotation(GPUImageFilter filter) {
    }
}
