/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.normal;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/** Draws I420 planes. The planes, size and rotation are kept; no texture is uploaded. */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    private ByteBuffer[] planes;
    private int width;
    private int height;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public GPUImageYUV420PFilter(int textureY, int textureU, int textureV, int samplerY, int samplerU, int samplerV) {
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        planes = new ByteBuffer[]{y, u, v};
        this.width = width;
        this.height = height;
    }
}
