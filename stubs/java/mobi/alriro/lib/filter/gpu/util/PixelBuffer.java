/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/** Offscreen target of a renderer. getBitmap always gives a width x height bitmap. */
public class PixelBuffer {
    protected int mWidth;
    protected int mHeight;
    protected Bitmap mBitmap;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The renderer would draw into the EGL surface; nothing is rendered here. */
    public void setRenderer(GPUImageRenderer renderer) {
    }

    public Bitmap getBitmap() {
        convertToBitmap();
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        return mBitmap;
    }

    /** Reads the rendered pixels into mBitmap: nothing is rendered here, so it stays blank. */
    protected void convertToBitmap() {
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
    }
}
