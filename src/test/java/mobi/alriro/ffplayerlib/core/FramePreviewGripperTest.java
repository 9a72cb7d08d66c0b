/*
 * Builds a one-part project from a 20-frame 64x48 y4m clip at 10 fps and asks FramePreviewGripper
 * for its strip at 32x24. Each of the 8 bitmaps must have the show size and a centre grey that
 * matches clip frames 6 to 13 in order.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 8-frame preview strip of a video project. */
@RunWith(RobolectricTestRunner.class)
public class FramePreviewGripperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gripsEightFramesInOrderAtTheShowSize() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 20).getPath());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(clip, 0, 20));
        FramePreviewGripper gripper = new FramePreviewGripper(project);
        gripper.setShowSize(32, 24);
        CompletableFuture<List<Bitmap>> strip = new CompletableFuture<>();
        // The callback completes the future, and get waits at most 10 s, so a callback that never
        // fires ends in a TimeoutException.
        gripper.startGripper(strip::complete);

        List<Bitmap> frames = strip.get(10, TimeUnit.SECONDS);
        assertEquals(8, frames.size());
        for (int i = 0; i < 8; i++) {
            Bitmap frame = frames.get(i);
            assertEquals(32, frame.getWidth());
            assertEquals(24, frame.getHeight());
            // Six frames past each seek: frames 6 to 13 of the clip
            double grey = (TestMedia.level(6 + i) - 16) * 255 / 219.0;
            // Reads the centre pixel (16,12) of the 32x24 bitmap. The tolerance of 6 covers
            // scaling and colour conversion.
            assertEquals("frame " + (6 + i), grey, Color.green(frame.getPixel(16, 12)), 6);
        }
        clip.release();
    }
}
