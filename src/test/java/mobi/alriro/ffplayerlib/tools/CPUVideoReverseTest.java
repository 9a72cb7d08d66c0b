/*
 * Tests that CPUVideoReverse turns a recorded clip around frame by frame and plays its sound
 * backwards. It also checks that its jobs release their sources both at the end and after a
 * cancel, and that GPUVideoReverse reports an error and ends when no encoder is available. Clips
 * are recorded at run time from generated WAV tones through FFmpegFrameRecorderTest.record. Each
 * job is waited on through VideoRecorderTest.Listener events, or by polling a grabber until it is
 * cleared.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorderTest;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorderTest;
import mobi.alriro.ffplayerlib.core.VideoSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reversing a clip with CPUVideoReverse over VideoReverse's natives and the GPU stand-in's plain copies. */
@RunWith(RobolectricTestRunner.class)
public class CPUVideoReverseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sign changes per sample in n chunks: a higher pitch crosses zero more often. */
    private static double crossings(VideoSource s, int chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < chunks; i++) {
            // Pulls the next 1024-sample block from the source's FIFO, so each call moves forward
            // through the sound.
            byte[] b = s.readSampleFromFifo(1024);
            out.write(b, 0, b.length);
        }
        byte[] pcm = out.toByteArray();
        int n = 0;
        // Steps one 4-byte frame at a time and compares the sign bit of byte 1 with that of the
        // frame before (byte i-3), counting each change. Dividing by the frame count gives the
        // rate: a tone of f Hz at r frames a second gives about 2f/r.
        for (int i = 4; i + 1 < pcm.length; i += 4) {
            n += (pcm[i + 1] < 0) != (pcm[i - 3] < 0) ? 1 : 0;
        }
        return n / (pcm.length / 4.0);
    }

    /** The luma at the middle of each frame of a clip, in order: the test clip's frames brighten. */
    private static int[] lumas(String path) {
        VideoSource s = new VideoSource();
        s.setDataSource(path);
        int[] lumas = new int[s.getLengthInFrames()];
        int w = s.getVideoWidth(), h = s.getVideoHeight();
        // Three plane buffers of w*h bytes each are handed to readFrameYUV; only the first, the
        // luma plane, is read.
        byte[][] yuv = {new byte[w * h], new byte[w * h], new byte[w * h]};
        for (int i = 0; i < lumas.length; i++) {
            s.getmVideoGrabber().readFrameYUV(yuv);
            // The middle pixel is row h/2 times the row width plus w/2, masked to the range 0 to
            // 255.
            lumas[i] = yuv[0][h / 2 * w + w / 2] & 0xff;
        }
        s.release();
        return lumas;
    }

    @Test
    public void reversesAClipAndItsRisingTone() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"),
                TestMedia.wav(tmp.newFile("rise.wav"), 44100, 2, 3, 300, 3000, 8000)).getPath());
        clip.getLengthInFrames();
        VideoProject project = new VideoProject();
        project.setOutputSize(VideoOutputSize.DPI_320);
        project.setOutBitrate(300_000);
        // The part covers frames 0 to 20, which is 20 frames, indexed 0 to 19 by the checks below.
        VideoPart part = new VideoPart(clip, 0, 20);
        project.addVideoPart(part);
        project.setReverseModel(VideoReverse.ReverseModel.REVERSE);
        project.setAudioModel(VideoReverse.AudioModel.REVERSE);
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        // The null third argument means no added music; the job runs in the background and the
        // test waits for the listener's stop event.
        new CPUVideoReverse(project, part, null).startCodeing(listener);
        listener.await("stop");

        // The frames are the source's backwards (within RGB_565's steps), each darker than the last.
        int[] source = lumas(clip.getVideoPath()), reversed = lumas(project.getVideoOutPath());
        for (int i = 0; i < 20; i++) {
            // Output frame i must match source frame 19-i within 6 luma steps; the i == 0 guard
            // skips the darker-than-before check for the first frame.
            assertEquals("frame " + i, source[19 - i], reversed[i], 6);
            assertTrue("frame " + i + " after a brighter one", i == 0 || reversed[i] < reversed[i - 1]);
        }
        VideoSource out = new VideoSource();
        out.setDataSource(project.getVideoOutPath());
        assertEquals(20, out.getLengthInFrames());
        // The output keeps all 20 frames and a length of 2_000_000, give or take 150_000.
        assertEquals(2_000_000, out.getLengthInTime(), 150_000);
        // The first 10 blocks are measured, 60 are skipped, and then blocks 70 to 79 are measured.
        // Reversed, the rising tone falls, so the opening rate must exceed twice the closing one.
        double start = crossings(out, 10);
        for (int i = 0; i < 60; i++) out.readSampleFromFifo(1024);
        double end = crossings(out, 10);
        assertTrue("falls from " + start + " to " + end, start > 2 * end);
        out.release();
    }

    /** A project reversing with the given sound into a 320 output. */
    private static VideoProject project(VideoReverse.AudioModel audio) {
        VideoProject project = new VideoProject();
        project.setOutputSize(VideoOutputSize.DPI_320);
        project.setOutBitrate(300_000);
        project.setReverseModel(VideoReverse.ReverseModel.REVERSE);
        project.setAudioModel(audio);
        return project;
    }

    /** The whole clip as a part its project doesn't hold, so the job releases the clip at its end. */
    private static VideoPart part(File clip) {
        VideoSource s = new VideoSource();
        s.setDataSource(clip.getPath());
        s.getLengthInFrames();
        return new VideoPart(s, 0, 20);
    }

    /** Waits (up to 10 s) for a job's end to release a grabber. */
    private static void awaitReleased(String name, Supplier<Object> grabber) throws Exception {
        // Polls every 10 ms for up to 1000 rounds, about 10 s, and leaves early once the grabber
        // is null.
        for (int i = 0; i < 1000 && grabber.get() != null; i++) Thread.sleep(10);
        assertNull(name + " released", grabber.get());
    }

    @Test
    public void releasesTheMusicAtTheEndAndAfterACancelWhileRecording() throws Exception {
        File tone = TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 2, 440, 440, 8000);
        File clip = FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"), tone);
        AudioSource song = new AudioSource();
        song.setDataSource(tone.getPath());
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        // Music from a 1000-long part of the tone is added over 0 to 2000; after the stop event
        // the song's grabber must be cleared.
        new CPUVideoReverse(project(VideoReverse.AudioModel.ADD_MUSIC), part(clip),
                new AddMusicPart(new AudioPart(song, 0, 1000), 0, 2000)).startCodeing(listener);
        listener.await("stop");
        assertNull(song.getmAudioGrabber());

        // Cancelled in the coder thread's (MAX_PRIORITY) first music record, once the producer has
        // queued the next request and waits to queue one more: the coder takes them, the job ends.
        AudioSource song2 = new AudioSource();
        song2.setDataSource(tone.getPath());
        VideoProject project = project(VideoReverse.AudioModel.ADD_MUSIC);
        new CPUVideoReverse(project, part(clip), new AddMusicPart(new AudioPart(song2, 0, 1000), 0, 2000)) {
            @Override
            protected void updateProgress() {
                // Only the coder thread, running at MAX_PRIORITY, and only while codeFlag is set,
                // parks for 300 ms before stopping, which gives the producer time to fill its
                // queue.
                if (codeFlag && Thread.currentThread().getPriority() == Thread.MAX_PRIORITY) {
                    LockSupport.parkNanos(300_000_000L);
                    stopCodeing();
                }
            }
        }.startCodeing(null);
        // No listener was passed, so the end is seen through the released grabber instead of an
        // event.
        awaitReleased("music", song2::getmAudioGrabber);
        // A cancelled job leaves no output file.
        assertFalse(new File(project.getVideoOutPath()).exists());
    }

    /** Robolectric has no MediaCodec encoder: GPUVideoReverse reports the error and its job ends. */
    @Test
    public void gpuReverseWithoutAnEncoderReportsAndEnds() throws Exception {
        VideoPart part = part(FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"),
                TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 2, 440, 440, 8000)));
        VideoProject project = project(VideoReverse.AudioModel.REVERSE);
        VideoRecorderTest.Listener listener = new VideoRecorderTest.Listener();
        new GPUVideoReverse(project, part, null).startCodeing(listener);
        // The error event is awaited instead of stop; after it the clip's grabber must be released
        // and no output may exist.
        listener.await("error");
        awaitReleased("clip", part.getVideoSource()::getmVideoGrabber);
        assertFalse(new File(project.getVideoOutPath()).exists());
    }
}
