/*
 * Checks VideoIconPool thumbnails against frames registered on Robolectric's
 * MediaMetadataRetriever shadow. A known path gives a square icon cut from the red frame, and an
 * unknown path gives a null bitmap. The pool delivers through a callback, so the helper polls
 * while running the main looper until a result arrives.
 */
package mobi.alriro.ffplayerlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Gallery thumbnails: VideoIconPool over Util.getVideoThumbnail (a frame that Android decodes). */
@RunWith(RobolectricTestRunner.class)
public class VideoIconPoolTest {

    private static Bitmap thumbnail(String path) throws InterruptedException {
        final List<Bitmap> got = new ArrayList<>();
        VideoIconPool.getSingleton().getBitmap(RuntimeEnvironment.getApplication(), path, got::add);
        // Up to 500 rounds of 10 ms, about 5 s; idling the main looper runs any callback posted to
        // it.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery per request, a null one included.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void thumbnailIsADecodedFrameCroppedSquareOrNull() throws Exception {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // A 640 x 360 frame at time 0, for this path only; the icon must be square, so the wide
        // frame is cropped, and its centre must be red.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 0, frame);
        Bitmap icon = thumbnail("/sdcard/clip.mp4");
        assertEquals(icon.getWidth(), icon.getHeight());
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertNull("Android can't decode it", thumbnail("/sdcard/other.mp4"));
    }
}
