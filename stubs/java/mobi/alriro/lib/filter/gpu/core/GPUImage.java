/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.view.View;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/** Image, filter and renderer of one view. Images are only referenced, never recycled. */
public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageNoFilter());
    private final View view;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    /** view: redrawn on requestRender. */
    public GPUImage(View view) {
        this.view = view;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        renderer.setImageBitmap(bitmap);
        requestRender();
    }

    public void deleteImage() {
        renderer.deleteImage();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** Safe from any thread. */
    public void requestRender() {
        view.postInvalidate();
    }
}
