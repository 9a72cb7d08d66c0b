/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Holds the filter, the image that is shown and the video's surface texture; what the filters do
 * and the rotation are GL's.
 */
public class GPUImageRenderer {
    private static int lastTextureId;
    private volatile GPUImageFilter filter;
    private Bitmap image;
    private SurfaceTexture surfaceTexture;
    private int textureId;

    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;
    }

    /**
     * What is drawn, unfiltered: the frame of a YUV filter that is the filter, or a group's first,
     * once it holds one; else the image.
     */
    public Bitmap getImage() {
        GPUImageFilter source = filter;
        if (source instanceof GPUImageFilterGroup && !((GPUImageFilterGroup) source).getFilters().isEmpty()) {
            source = ((GPUImageFilterGroup) source).getFilters().get(0);
        }
        Bitmap frame = source instanceof GPUImageYUV420PFilter ? ((GPUImageYUV420PFilter) source).getFrame() : null;
        return frame != null ? frame : image;
    }

    /** Drops the image; it belongs to the caller and is not recycled. */
    public void deleteImage() {
        image = null;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    /** A new (fake) external texture and its SurfaceTexture, or null where none can be made. */
    public synchronized SurfaceTexture createSurfaceTexture() {
        releaseSurfaceTexture();
        textureId = ++lastTextureId;
        try {
            surfaceTexture = new SurfaceTexture(textureId);
        } catch (Throwable e) {
            surfaceTexture = null;
        }
        return surfaceTexture;
    }

    public synchronized int getTextureId() {
        return textureId;
    }

    public synchronized void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
