/*
 * Checks FastBlurFilter.blur with radius 6 on a 40 × 20 bitmap that is black on its left half and
 * white on its right. The call must return the very same bitmap. Along row 10, the red channel
 * must rise without ever dropping from 0 to 255, take in-between values on both sides of the edge
 * at x 20, and leave alpha opaque.
 */
package mobi.alriro.lib.filter.cpu.normal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blurred background: a sharp black/white edge comes out as a soft ramp. */
@RunWith(RobolectricTestRunner.class)
public class FastBlurFilterTest {

    @Test
    public void blurSoftensASharpEdgeInPlace() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }

        Bitmap blurred = FastBlurFilter.blur(bitmap, 6, true);

        assertSame(bitmap, blurred);
        int[] row = new int[40];
        for (int x = 0; x < 40; x++) {
            row[x] = Color.red(blurred.getPixel(x, 10));
        }
        // x 18 and x 21 lie within 6 px of the edge, so each must mix both colours. The far ends,
        // 20 px away, must stay pure.
        assertTrue(row[18] > 0 && row[18] < 128);
        assertTrue(row[21] > 128 && row[21] < 255);
        for (int x = 1; x < 40; x++) {
            assertTrue(row[x] >= row[x - 1]);
        }
        assertTrue(row[0] == 0 && row[39] == 255);
        assertTrue(Color.alpha(blurred.getPixel(20, 10)) == 255);
    }
}
