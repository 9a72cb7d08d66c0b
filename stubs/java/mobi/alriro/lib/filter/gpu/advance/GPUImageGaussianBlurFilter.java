/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.advance;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Blurs by blurSize; only GL draws it. */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    public GPUImageGaussianBlurFilter(float blurSize) {
    }
}
