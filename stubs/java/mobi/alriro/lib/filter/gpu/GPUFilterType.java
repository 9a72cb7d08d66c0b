/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu;

/**
 * Filter effects. MAGOVIDEO_NONE is a marker that differs from every real type. VIDEO_SOUL and
 * VIDEO_SHAKE are driven by the play time.
 */
public enum GPUFilterType {
    NOFILTER, MAGOVIDEO_NONE, SPOTLIGHT, VIDEO_BIG1, VIDEO_BIG1_1, VIDEO_BIG2, VIDEO_INVERT,
    VIDEO_GRAY, VIDEO_SOUL, VIDEO_SHAKE
}
