/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/** Offscreen target of a renderer. getBitmap always gives a width x height bitmap. */
public class PixelBuffer {
    protected int mWidth;
    protected int mHeight;
    protected Bitmap mBitmap;
    private GPUImageRenderer renderer;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The renderer that would draw into the EGL surface. */
    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    public Bitmap getBitmap() {
        convertToBitmap();
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        return mBitmap;
    }

    /** Reads the rendered pixels into mBitmap: the renderer's picture scaled to the size, else blank. */
    protected void convertToBitmap() {
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Bitmap picture = renderer == null ? null : renderer.getImage();
        if (picture != null) {
            new Canvas(mBitmap).drawBitmap(picture, null, new Rect(0, 0, mWidth, mHeight), null);
        }
    }

    public void destroy() {
    }
}
