/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Shows its picture unfiltered (a plain copy, fitted by the scale type) instead of a GL surface. */
public class GPUImageView extends FrameLayout {
    public GPUImage mGPUImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(this);
        setWillNotDraw(false);
    }

    /** The filter's effect is GL's: here it only picks the picture (see GPUImageRenderer.getImage). */
    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = mGPUImage.getRenderer().getImage();
        if (image == null || image.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = getWidth() / (float) image.getWidth();
        float sy = getHeight() / (float) image.getHeight();
        float s = mGPUImage.getScaleType() == GPUImage.ScaleType.CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
        float w = image.getWidth() * s;
        float h = image.getHeight() * s;
        canvas.drawBitmap(image, null, new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2), null);
    }
}
