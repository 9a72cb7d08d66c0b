/*
 * Stand-in for the GPU filter library (mobi.alriro.lib.filter), which cannot be had here: OpenGL
 * does not render, so drawing is a no-op or a plain copy and only the non-GL logic is real.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.effect.GPUImageColorInvertFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGrayscaleFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageTimeEffectFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageZoomFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class GPUFilterFactory {

    /**
     * A new filter on every call. Time-driven effects come as a group holding their
     * FilterTimeChangeListener; NOFILTER and the marker get a pass-through filter.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        switch (type) {
            case VIDEO_BIG1:
            case VIDEO_BIG1_1:
            case VIDEO_BIG2:
                return new GPUImageZoomFilter();
            case VIDEO_INVERT:
                return new GPUImageColorInvertFilter();
            case VIDEO_GRAY:
                return new GPUImageGrayscaleFilter();
            case SPOTLIGHT:
                return new GPUImageSpotlightFilter();
            case VIDEO_SOUL:
            case VIDEO_SHAKE:
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageTimeEffectFilter());
                return group;
            default:
                return new GPUImageNoFilter();
        }
    }
}
