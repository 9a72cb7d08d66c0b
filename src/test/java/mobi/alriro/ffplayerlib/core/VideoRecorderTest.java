/*
 * Exports a clip-based project with the recorders and checks the file, along with the frame and
 * sample arithmetic of splitting a part and moving music. project() builds a 10-frame window
 * (frames 5 to 15) of a recorded clip with a 440 Hz tone, and can add a 1 s music part over it.
 * Listener is shared with PicRecorderTest, and its await keeps the main looper moving while it
 * polls so that posted callbacks are delivered.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Export of a trimmed video project as ShareActivity runs it: VideoRecorder2, then VideoRecorder on its onError. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Collects the callbacks as names, and progress values. */
    public static class Listener implements VideoCodingListener {
        /**
         * Callback names in arrival order; a listener reused across two recorders keeps the calls
         * of both runs.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * Only the latest progress value is kept.
         */
        public int progress;

        public void start() { calls.add("start"); }
        public void codingProgress(int p) { progress = p; }
        public void stop() { calls.add("stop"); }
        public void onError() { calls.add("error"); }

        public void await(String call) throws InterruptedException {
            // Up to 3000 tries of 10 ms, about 30 s, advancing the main looper's clock on each
            // try.
            for (int i = 0; i < 3000 && !calls.contains(call); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertTrue(call + " in " + calls, calls.contains(call));
        }
    }

    private VideoProject project(boolean music) throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"),
                TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 3, 440, 440, 8000)).getPath());
        clip.getLengthInFrames();
        VideoProject project = new VideoProject();
        project.setOutputSize(VideoOutputSize.DPI_320);
        project.setOutBitrate(300_000);
        // Frames 5 to 15 of the clip; the output below has 10 frames over 1 s.
        project.addVideoPart(new VideoPart(clip, 5, 15));
        if (music) {
            AudioSource song = new AudioSource();
            // A 1 s, 1000 Hz tone at amplitude 8000, laid over the whole project.
            song.setDataSource(TestMedia.wav(tmp.newFile("song.wav"), 22050, 2, 1, 1000, 1000, 8000).getPath());
            project.addMusicPart(new AddMusicPart(new AudioPart(song, 0, 1000), 0, project.getLengthInTime()));
        }
        return project;
    }

    @Test
    public void exportsATrimmedClipWithMusicThroughTheFallback() throws Exception {
        VideoProject project = project(true);
        Listener listener = new Listener();
        new VideoRecorder2(project).startCodeing(listener);
        listener.await("error");
        new VideoRecorder(project).startCodeing(listener);
        listener.await("stop");
        assertEquals(1000, listener.progress);

        VideoSource out = new VideoSource();
        out.setDataSource(project.getVideoOutPath());
        assertEquals("turned upright", 320, out.getVideoWidth());
        assertEquals(480, out.getVideoHeight());
        assertEquals(10, out.getLengthInFrames());
        assertEquals(1_000_000, out.getLengthInTime(), 100_000);
        byte[] rgb = new byte[320 * 480 * 2];
        out.getPreviewsGrabber().readFrameToArray(rgb);
        // Offset 320*240*2 is the first pixel of row 240, the middle row, and its two bytes form
        // one RGB565 value.
        int px = (rgb[320 * 240 * 2] & 0xff) | (rgb[320 * 240 * 2 + 1] & 0xff) << 8;
        // Frame 5's luma of 70, scaled to six-bit green, is 70 * 63 / 255, about 17.
        assertEquals("starts at frame 5", (10 * 5 + 20) * 63 / 255.0, (px >> 5) & 63, 2);
        assertTrue("has sound", out.getLengthInSamples() > 0);
        out.readSampleFromFifo(1024);
        byte[] pcm = out.readSampleFromFifo(1024);
        // The first chunk is skipped; the second holds the clip's tone and the music together.
        assertEquals("clip and music mixed", 8000, TestMedia.rms(pcm, pcm.length), 500);
        for (int i = 2; i < 40; i++) { // the window starts at 0.5 s; the music's whole second plays from there
            pcm = out.readSampleFromFifo(1024);
            assertEquals("music still playing at chunk " + i, 8000, TestMedia.rms(pcm, pcm.length), 500);
        }
        out.release();
    }

    @Test
    public void aSplitKeepsEveryFrameAndMovedMusicItsLengthInSamples() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 20).getPath());
        VideoPart part = new VideoPart(clip, 5, 15);
        // Splitting 4 frames in makes part run 5 to 9 and rest 9 to 15, giving 4 + 6 = 10 frames,
        // so the frame at the split is counted only once.
        VideoPart rest = part.split(4);
        assertEquals(9, part.getEndFrameIndex());
        assertEquals("the frame at the split", 9, rest.getStartFrameIndex());
        assertEquals(10, part.getFrameLength() + rest.getFrameLength());

        AudioSource song = new AudioSource();
        song.setDataSource(TestMedia.wav(tmp.newFile("song.wav"), 44100, 2, 1, 440, 440, 8000).getPath());
        AddMusicPart music = new AddMusicPart(new AudioPart(song, 0, 1000), 0, 1000);
        // Spanning 0 to 2000 ms doubles the length from one second's 44 samples to 88.
        music.adjustTime(0, 2000);
        assertEquals("44 samples a second", 88, music.getLengthInSamples());
        clip.release();
        song.release();
    }

    @Test
    public void cancelStopsAndDeletesTheOutput() throws Exception {
        VideoProject project = project(false);
        Listener listener = new Listener();
        VideoRecorder recorder = new VideoRecorder(project);
        File out = new File(project.getVideoOutPath());
        recorder.startCodeing(listener);
        // Cancels right after start, before any progress.
        recorder.stopCodeing();
        // Waits up to 3 s for the output file to be deleted.
        for (int i = 0; i < 300 && out.exists(); i++) Thread.sleep(10);
        assertFalse(out.exists());
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled export must not report stop.
        assertFalse(listener.calls.contains("stop"));
    }
}
