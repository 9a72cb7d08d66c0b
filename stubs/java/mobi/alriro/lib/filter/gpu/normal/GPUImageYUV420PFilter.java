/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.normal;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/** Draws I420 planes; uploading them as textures and drawing are GL's, so nothing is done here. */
public class GPUImageYUV420PFilter extends GPUImageFilter {

    public GPUImageYUV420PFilter(int textureY, int textureU, int textureV, int samplerY, int samplerU, int samplerV) {
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
    }
}
