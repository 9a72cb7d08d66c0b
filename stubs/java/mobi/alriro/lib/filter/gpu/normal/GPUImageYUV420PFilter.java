/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/** Draws I420 planes: the last frame built is kept as a picture, which is what gets drawn. */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    private volatile Bitmap frame;

    public GPUImageYUV420PFilter(int textureY, int textureU, int textureV, int samplerY, int samplerU, int samplerV) {
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    /** Tight planes (chroma (width + 1) / 2 wide), BT.601 video range, made into an ARGB picture. */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        int[] argb = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int c = 298 * ((y.get(i * width + j) & 0xff) - 16) + 128;
                int k = i / 2 * ((width + 1) / 2) + j / 2;
                int d = (u.get(k) & 0xff) - 128, e = (v.get(k) & 0xff) - 128;
                argb[i * width + j] = Color.rgb(clamp(c + 409 * e), clamp(c - 100 * d - 208 * e), clamp(c + 516 * d));
            }
        }
        frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int scaled) {
        return Math.max(0, Math.min(255, scaled >> 8));
    }

    /** The last frame built, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }
}
