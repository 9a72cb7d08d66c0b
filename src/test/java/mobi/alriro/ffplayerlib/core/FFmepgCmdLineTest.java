/*
 * Records a 2 s, 20-frame clip with FFmpegFrameRecorderTest.record, then passes FFmepgCmdLine.run
 * an argument array that stream-copies a time range into tmp.mp4. The result is read back through
 * VideoSource. The same array is edited in place for the second cut and for the failing run, so
 * each index always refers to the same argument position.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FFmepgCmdLine.run with the command line TrimVideoActivity.cut builds. */
@RunWith(RobolectricTestRunner.class)
public class FFmepgCmdLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cutsARangeByStreamCopy() throws Exception {
        File clip = FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"),
                TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 3, 440, 440, 8000));
        File cut = new File(tmp.getRoot(), "tmp.mp4");
        // Index 2 is the input path, index 8 is the first -ss value and index 10 is the -to value.
        String[] lines = {"ffmpeg", "-i", clip.getPath(), "-vcodec", "copy", "-acodec", "copy", "-ss", "00:00:01",
                "-to", "00:00:02", cut.getPath(), "-y", "-ss", "time_off"};
        // A return of 0 means success; the missing-input run below returns -1.
        assertEquals(0, FFmepgCmdLine.run(lines));

        VideoSource v = new VideoSource();
        v.setDataSource(cut.getPath());
        // A 1 s range at 10 fps should hold about 10 frames. The tolerances allow for where the
        // copied range actually starts and ends.
        assertEquals(1_000_000, v.getLengthInTime(), 100_000);
        assertEquals(10, v.getLengthInFrames(), 1);
        // The rotation of 90 set by the recorder survives the copy.
        assertEquals(90, v.getRotate());
        assertTrue("has sound", v.getLengthInSamples() > 0);
        byte[] rgb = new byte[96 * 64 * 2];
        v.getPreviewsGrabber().readFrameToArray(rgb);
        // Bytes 3000 and 3001 form one little-endian RGB_565 pixel, and bits 5–10 of it are the
        // 6-bit green.
        int px = (rgb[3000] & 0xff) | (rgb[3001] & 0xff) << 8;
        // Frame 10 was grey 10*10+20 = 120, which on the 0–63 green scale is 120*63/255 ≈ 29.6.
        assertEquals("starts at frame 10", (10 * 10 + 20) * 63 / 255.0, (px >> 5) & 63, 2);
        v.release();

        lines[8] = "00:00:00"; // with B-frames, frames shown from 1 s on are decoded before 1 s
        lines[10] = "00:00:01";
        assertEquals(0, FFmepgCmdLine.run(lines));
        v = new VideoSource();
        v.setDataSource(cut.getPath());
        // With a 0 to 1 s range, -to bounds the last frame, giving exactly 10 frames.
        assertEquals("ends at -to", 10, v.getLengthInFrames());
        assertEquals(1_000_000, v.getLengthInTime(), 50_000);
        v.release();

        lines[2] = new File(tmp.getRoot(), "missing.mp4").getPath();
        assertEquals(-1, FFmepgCmdLine.run(lines));
    }
}
