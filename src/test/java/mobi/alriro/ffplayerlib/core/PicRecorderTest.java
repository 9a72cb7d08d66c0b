/*
 * Exercises the photo exporters end to end: TestMedia builds a slideshow project, a recorder runs
 * with the shared VideoRecorderTest.Listener, and the written file is reopened with VideoSource to
 * check its size, frame count, duration, picture colours and sound. The fallback test needs
 * PicRecorder2 to report onError before PicRecorder runs on the same project and listener, so the
 * listener's calls hold the outcomes of both runs. Pictures are told apart by the green of the
 * centre pixel: black reads 0 and green reads 63.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.bitmap.BitmapUtil;

/** Photo exports: a slideshow as ShareActivity saves it (PicRecorder2, then PicRecorder on its onError), and asset pictures. */
@RunWith(RobolectricTestRunner.class)
public class PicRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Green (6 bits) of the RGB565 pixel at the centre of a w x h frame. */
    private static int centreGreen(VideoSource video, int frame, int w, int h) {
        // Two bytes per pixel, because the grabber fills RGB565.
        byte[] rgb = new byte[w * h * 2];
        VideoGrabber grabber = video.getPreviewsGrabber();
        grabber.setFrameNumber(frame);
        grabber.readFrameToArray(rgb);
        // Byte offset of the centre pixel, at row h/2 and column w/2; for 320 x 320 it is (51200 +
        // 160) * 2 = 102720.
        int i = (w * h / 2 + w / 2) * 2;
        // The pixel is little-endian and bits 5 to 10 are green, so the value is shifted by 5 and
        // kept to six bits (0 to 63).
        return (((rgb[i] & 0xff) | (rgb[i + 1] & 0xff) << 8) >> 5) & 63;
    }

    @Test
    public void exportsASlideshowWithMusicThroughTheFallback() throws Exception {
        VideoProject project = TestMedia.slideshow(64, 64, 1000, Color.BLACK, Color.GREEN);
        project.setOutputSize(VideoOutputSize.DPI_320);
        project.setOutBitrate(300_000);
        // A 3 s, 1000 Hz tone at amplitude 8000, cut to 3000 ms and laid over the 2 s project.
        TestMedia.addMusic(project, TestMedia.wav(tmp.newFile("song.wav"), 22050, 2, 3, 1000, 1000, 8000).getPath(), 3000);
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        new PicRecorder2(project).startCodeing(listener);
        listener.await("error");
        new PicRecorder(project).startCodeing(listener);
        listener.await("stop");
        // Progress runs on a 0 to 1000 scale, so 1000 means the export reached its end.
        assertEquals(1000, listener.progress);

        VideoSource out = new VideoSource();
        out.setDataSource(project.getVideoOutPath());
        assertEquals(320, out.getVideoWidth());
        assertEquals(320, out.getVideoHeight());
        // Two pictures of 1000 ms at one frame per 50 ms give 40 frames over 2 s.
        assertEquals(40, out.getLengthInFrames());
        assertEquals(2_000_000, out.getLengthInTime(), 100_000);
        // Frame 5 sits at 250 ms, inside the black picture; frame 30 sits at 1500 ms, inside the
        // green one.
        assertEquals("first picture", 0, centreGreen(out, 5, 320, 320), 3);
        assertEquals("second picture", 63, centreGreen(out, 30, 320, 320), 3);
        assertTrue("has sound", out.getLengthInSamples() > 0);
        byte[] pcm = null;
        // Only the eighth 1024-byte chunk is measured, well past the start of the audio.
        for (int i = 0; i < 8; i++) pcm = out.readSampleFromFifo(1024);
        // A sine of amplitude 8000 has an RMS of 8000/√2, about 5657.
        assertEquals("the music", 8000 / Math.sqrt(2), TestMedia.rms(pcm, pcm.length), 500);
        out.release();
    }

    @Test
    public void everyFrameOfQuickPicturesIsEncodedOnce() throws Exception {
        int[] colors = new int[60];
        for (int i = 0; i < colors.length; i++) colors[i] = i % 2 == 0 ? Color.BLACK : Color.GREEN;
        VideoProject project = TestMedia.slideshow(64, 64, 50, colors);
        project.setOutputSize(VideoOutputSize.DPI_320);
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        new PicRecorder(project).startCodeing(listener);
        listener.await("stop");
        VideoSource out = new VideoSource();
        out.setDataSource(project.getVideoOutPath());
        for (int i = 0; i < out.getLengthInFrames(); i++) {
            // Frame i is at i * 50 ms, and odd picture indices are green (63) while even ones are
            // black (0), so a dropped or repeated frame shifts the pattern.
            int green = project.getCurPicPos(i * 50) % 2 * 63;
            assertEquals("frame " + i, green, centreGreen(out, i, 320, 320), 3);
        }
        out.release();
    }

    @Test
    public void cancelMidwayDeletesTheOutputAlsoWhenTheMusicHasNoSound() throws Exception {
        VideoProject project = TestMedia.slideshow(64, 64, 10_000, Color.BLACK, Color.GREEN);
        project.setOutputSize(VideoOutputSize.DPI_320);
        // The path names a file that is never created, so the music part has no sound to decode.
        TestMedia.addMusic(project, new File(tmp.getRoot(), "deleted.mp3").getPath(), 3000);
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        PicRecorder recorder = new PicRecorder(project);
        File out = new File(project.getVideoOutPath());
        recorder.startCodeing(listener);
        // Polls for up to 10 s until the first progress arrives; idling the main looper delivers
        // the posted callbacks.
        for (int i = 0; i < 1000 && listener.progress == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recorder.stopCodeing();
        // Waits up to 5 s for the recorder to delete its output after the cancel.
        for (int i = 0; i < 500 && out.exists(); i++) Thread.sleep(10);
        assertFalse(out.exists());
        shadowOf(Looper.getMainLooper()).idle();
        // Progress stopped partway and no stop callback arrived, so the cancel ended the export.
        assertTrue(listener.progress > 0 && listener.progress < 1000);
        assertFalse(listener.calls.contains("stop"));
    }

    @Test
    public void assetPicturesToVideoReportsAnErrorWithoutAnEncoder() throws Exception {
        String[] pictures = {"stickers/emoji/01.png", "stickers/emoji/02.png"};
        VideoProject project = new VideoProject();
        project.setSlideshow(true);
        project.addPicPart(new PicPart(BitmapUtil.getImageFromAssetsFile(RuntimeEnvironment.getApplication().getResources(), pictures[0]), 100));
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        // The pictures are given as asset paths, and the test expects onError.
        new PhotoToVideoRecorder(project, pictures).startCodeing(listener);
        listener.await("error");
    }
}
