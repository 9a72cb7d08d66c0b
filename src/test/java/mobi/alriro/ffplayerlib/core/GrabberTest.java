/*
 * Exercises VideoSource and AudioSource, and the VideoGrabber and AudioGrabber they hand out,
 * against generated y4m clips, wav tones, a recorded mp4 and a bundled mp3. The tests cover stream
 * properties, and frame reads as RGB_565 and I420 with forward and backward seeks. They also cover
 * one file replacing another, PCM reads with mixing and volume, and the empty values returned for
 * a missing file or a clip without sound. Every source is released at the end of its test.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grabbers' natives (stubs/ffplayer) as VideoSource, AudioSource and the thumbnail strips use them. */
@RunWith(RobolectricTestRunner.class)
public class GrabberTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 64x48 y4m clip of 20 frames at 10 fps under a fixed name, so calling this twice in
     * one test fails because TemporaryFolder.newFile refuses an existing name.
     */
    private File clipFile() throws IOException {
        return TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 20);
    }

    private VideoSource clip() throws IOException {
        VideoSource s = new VideoSource();
        s.setDataSource(clipFile().getPath());
        return s;
    }

    @Test
    public void opensClipAndReadsSizeRateFramesRotationLength() throws Exception {
        VideoSource s = clip();
        assertEquals(64, s.getVideoWidth());
        assertEquals(48, s.getVideoHeight());
        assertEquals("the decoded picture's line width", 64, s.getLineSizeWidth());
        assertEquals(10f, s.getFrameRate(), 0.001);
        // The wait time is ms per frame: 1000 / 10 = 100.
        assertEquals(100, s.getFrameWaitTime(), 0.001);
        assertEquals(20, s.getLengthInFrames());
        assertEquals(0, s.getRotate());
        // The length is in microseconds: 20 frames at 10 fps is 2 s, or 2,000,000.
        assertEquals(2_000_000, s.getLengthInTime());
        s.release();
    }

    @Test
    public void readsFrameNAsRgb565AndI420() throws Exception {
        VideoSource s = clip();
        VideoGrabber g = s.getPreviewsGrabber();
        byte[] rgb = new byte[64 * 48 * 2];
        g.setFrameNumber(7);
        g.readFrameToArray(rgb);
        // Pixel 500 is read as a little-endian RGB_565 value; the top 5 bits are red and bits 5–10
        // are green.
        int px = (rgb[1000] & 0xff) | (rgb[1001] & 0xff) << 8;
        // Maps level(7) from the 16–235 luma range to 0–255; it is then scaled to 31 for red and
        // 63 for green.
        double grey = (TestMedia.level(7) - 16) * 255 / 219.0;
        assertEquals(grey * 31 / 255, px >> 11, 1);
        assertEquals(grey * 63 / 255, (px >> 5) & 63, 1);

        // These are the I420 planes: a full-size Y plane, then quarter-size U and V planes of 768
        // bytes each for 64x48.
        byte[][] yuv = {new byte[64 * 48], new byte[64 * 48 / 4], new byte[64 * 48 / 4]};
        g.setFrameNumber(12);
        g.readFrameYUV(yuv);
        // The last Y byte must hold the frame's level, and the last V byte must hold 128, the
        // neutral chroma of a grey frame.
        assertEquals(TestMedia.level(12), yuv[0][64 * 48 - 1] & 0xff);
        assertEquals(128, yuv[2][64 * 48 / 4 - 1] & 0xff);
        // Without a new setFrameNumber call, this read moves on to frame 13.
        g.readFrameYUV(yuv);
        assertEquals("the next read is the next frame", TestMedia.level(13), yuv[0][0] & 0xff);
        g.setFrameNumber(2);
        g.readFrameYUV(yuv);
        assertEquals("seeking back", TestMedia.level(2), yuv[0][0] & 0xff);
        s.release();
    }

    @Test
    public void aSecondFileReplacesTheFirstsLengthsAndReleasesItsGrabbers() throws Exception {
        VideoSource s = new VideoSource();
        s.setUsePreviewGrabber(true);
        s.setDataSource(FFmpegFrameRecorderTest.record(tmp.newFile("first.mp4"),
                TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 1, 440, 440, 8000)).getPath());
        // The lengths are read once for the first file, so the asserts after the switch show that
        // the second file's values replace them.
        s.getLengthInFrames();
        s.getLengthInTime();
        // The first file's grabbers are kept so the test can check after the switch that they
        // report 0.
        AudioGrabber sound = s.getmAudioGrabber();
        VideoGrabber preview = s.getPreviewsGrabber();
        assertEquals(2_000_000, sound.getLengthInTime(), 100_000);
        s.setDataSource(TestMedia.y4m(tmp.newFile("second.y4m"), 64, 48, 10, 30).getPath());
        assertEquals(30, s.getLengthInFrames());
        assertEquals(3_000_000, s.getLengthInTime());
        assertEquals("released", 0, sound.getLengthInTime());
        assertEquals("released", 0, preview.getImageWidth());
        s.release();
    }

    /** Reads chunks of FIFO samples after skipping the first ones (made before the mix was set). */
    private static byte[] fifo(AudioReadSampleInterface a, int skip, int chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < skip + chunks; i++) {
            byte[] b = a.readSampleFromFifo(1024);
            assertNotNull(b);
            assertEquals(4096, b.length);
            if (i >= skip) out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    @Test
    public void readsAudioAsPcmAndMixesMusicAtAVolume() throws Exception {
        AudioSource voice = new AudioSource();
        voice.setDataSource(TestMedia.wav(tmp.newFile("voice.wav"), 44100, 2, 1, 440, 440, 8000).getPath());
        assertEquals(44100, voice.getSampleRate());
        assertEquals(1_000_000, voice.getLengthInTime());
        // There are 44 samples in 1 s, so the wait time is 1000/44 ≈ 22.727 ms, and the delta
        // rejects the integer 22.
        assertEquals(44, voice.getLengthInSamples());
        assertEquals("ms per sample, not truncated", 1000.0 / 44, voice.getWaitTime(), 0.001);
        byte[] b = voice.readSample();
        assertEquals(4096, b.length);
        // A sine of peak 8000 has an RMS of 8000/√2 ≈ 5657.
        assertEquals(8000 / Math.sqrt(2), TestMedia.rms(b, b.length), 100);
        AudioSource mono = new AudioSource();
        mono.setDataSource(TestMedia.wav(tmp.newFile("mono.wav"), 22050, 1, 0.1, 440, 440, 8000).getPath());
        assertEquals("the source's own channels and rate", 1, mono.getAudioChannels());
        assertEquals(22050, mono.getOriSampleRate());
        assertEquals("read as 44100 Hz stereo", 44100, mono.getSampleRate());
        mono.release();

        AudioSource music = new AudioSource();
        music.setDataSource(TestMedia.wav(tmp.newFile("music.wav"), 22050, 2, 1, 1000, 1000, 8000).getPath());
        music.seekTime(5000);
        assertNotNull("a seek past the end is ignored", music.readSample());

        AudioGrabber g = voice.getmAudioGrabber();
        // Volume is set on the music source, and the voice grabber keeps 1. configureFilters runs
        // after the mix and volume are set, and the first two FIFO chunks are skipped.
        g.setMixAudio(music.getmAudioGrabber());
        music.setVolume(0.5f);
        assertEquals(1f, g.getVolume(), 0);
        g.configureFilters();
        byte[] mixed = fifo(voice, 2, 8);
        // The voice peaks at 8000 and the music, at half volume, at 4000, on different
        // frequencies, so the RMS is √(8000²/2 + 4000²/2) ≈ 6325.
        assertEquals(Math.sqrt(8000 * 8000 / 2 + 4000 * 4000 / 2), TestMedia.rms(mixed, mixed.length), 150);
        while (voice.readSampleFromFifo(1024) != null) ;
        assertEquals("at the end", AudioGrabber.READ_SAMPLE_FIFO_RET_FILE_END_OR_ERROR, voice.getReadSampleFifoFlag());

        // A clip without sound gives the music alone
        VideoSource silent = clip();
        // A y4m file carries only video, so the sample count is -1.
        assertEquals(-1, silent.getLengthInSamples());
        music.seekTime(0);
        // The music, rewound to 0, is mixed through the VideoSource's own mix and filter setup.
        silent.setMixAudio(music);
        silent.audioConfigureFilters();
        byte[] alone = fifo(silent, 0, 8);
        // The music's volume is still 0.5, so its peak is 4000 and its RMS is 4000/√2 ≈ 2828.
        assertEquals(4000 / Math.sqrt(2), TestMedia.rms(alone, alone.length), 100);
        voice.release();
        music.release();
        silent.release();

        // A seek into the middle of a decoded mp3 frame, read through the volume filter
        AudioSource song = new AudioSource();
        song.setDataSource("src/main/assets/music/fingers.mp3");
        song.setVolume(0.5f);
        song.seekTime(1010);
        // Only the number of full 4096-byte chunks is checked here, not their content.
        assertEquals(8, fifo(song, 0, 8).length / 4096);
        song.release();
    }

    @Test
    public void badPathOrNoSoundGivesEmptyValuesNotACrash() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.mp4").getPath();
        VideoSource v = new VideoSource();
        v.setDataSource(missing);
        assertEquals(0, v.getVideoWidth());
        assertEquals(0, v.getLengthInFrames());
        // The two-byte buffer must come back unchanged, which shows the unopened grabber wrote
        // nothing.
        byte[] rgb = {1, 2};
        v.getPreviewsGrabber().readFrameToArray(rgb);
        assertArrayEquals(new byte[] {1, 2}, rgb);
        assertNull(v.readSampleFromFifo(1024));
        // A source that never opened reports the empty-data flag, not the end-of-file flag.
        assertEquals(AudioGrabber.READ_SAMPLE_FIFO_RET_EMPTY_DATA, v.getReadSampleFifoFlag());

        AudioSource a = new AudioSource();
        a.setDataSource(missing);
        assertEquals(-1, a.getLengthInSamples());
        assertNull(a.readSample());
        AudioSource noSound = new AudioSource();
        noSound.setDataSource(clipFile().getPath());
        // A file with only video has no sample count, and the wait time comes back as 0 rather
        // than a negative value.
        assertEquals("no negative sample step", 0.0, noSound.getWaitTime(), 0);
        v.release();
        a.release();
        noSound.release();
    }
}
