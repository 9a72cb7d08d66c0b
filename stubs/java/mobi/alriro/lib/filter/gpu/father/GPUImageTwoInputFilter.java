/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;

/** A filter with a second picture. It would be uploaded as a texture: never copied or recycled. */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    public void setBitmap(Bitmap bitmap) {
    }
}
