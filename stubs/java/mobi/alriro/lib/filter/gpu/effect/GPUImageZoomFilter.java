/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Enlarges the picture about its centre (the "big" flicker effects). */
public class GPUImageZoomFilter extends GPUImageFilter {
}
