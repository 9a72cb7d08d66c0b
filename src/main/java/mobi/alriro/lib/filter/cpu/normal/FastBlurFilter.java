/*
 * Blurs a bitmap through an int array of its pixels. blur reads all pixels and runs two rounds of
 * a row pass followed by a column pass through blurLines, then writes the array back. The row pass
 * writes into temp and the column pass writes back into pixels.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;

/**
 * Blurs on the CPU: two box blurs of half the radius along each axis, which together weigh the
 * neighbours like a tent of the given radius. Edges repeat the border pixels.
 */
public class FastBlurFilter {

    /**
     * Returns the blurred bitmap: src itself when it may be reused and is mutable, else a new
     * ARGB_8888 copy. A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // The blur needs two arrays of w·h ints, on top of any copy of the bitmap.
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rounds up: radius 5 gives box radius 3, a 7-pixel window.
        int boxRadius = (radius + 1) / 2;
        for (int pass = 0; pass < 2; pass++) {
            blurLines(pixels, temp, h, w, w, 1, boxRadius);
            blurLines(temp, pixels, w, h, 1, w, boxRadius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each of the lines (len pixels, step apart, lines lineStep apart) from in to out
     * with a running sum per channel.
     */
    private static void blurLines(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window is built with clamped indices, so near the ends the border pixel
            // counts several times. Example: r = 1 on the row 0, 30, 60 sums 0 + 0 + 30 for the
            // first pixel, giving 10.
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
                // Slides the window one step by adding the entering pixel and removing the leaving
                // one: in the example the sum becomes 90, so the next pixel is 30.
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
