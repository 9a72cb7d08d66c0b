/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Pass-through filter; it carries a 4x4 column-major transform, which only GL applies. */
public class GPUImageNoFilter extends GPUImageFilter {

    public void setTransform(float[] transform) {
    }
}
