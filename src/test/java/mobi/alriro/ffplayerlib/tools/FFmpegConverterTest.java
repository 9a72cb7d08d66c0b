/*
 * Extracts a recorded clip's sound into an AAC file through FFmpegConverter.codingVideoFromAAC,
 * collecting every progress value sent to the ConvertProgressProvider listener. A return of 0
 * marks success, and -1 marks a source with nothing to convert. The written file is read back
 * through AudioSource to check its length and that it is not silent.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorderTest;
import mobi.alriro.ffplayerlib.core.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FFmpegConverter's native, with progress reported through ConvertProgressProvider as ConvertToMP3Recorder listens. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsAClipsSoundToAacWithProgressTo100() throws Exception {
        File clip = FFmpegFrameRecorderTest.record(tmp.newFile("clip.mp4"),
                TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 3, 440, 440, 8000));
        final List<Integer> progress = new ArrayList<>();
        // The listener is set statically before the call and appends every reported value in
        // order, so the last value must be 100 and more than ten must arrive.
        ConvertProgressProvider.SetProviderListener(new ConvertProgressProvider() {
            @Override
            public void onConvertProgress(int p) {
                progress.add(p);
            }
        });
        File out = new File(tmp.getRoot(), "sound.AAC");
        assertEquals(0, FFmpegConverter.codingVideoFromAAC(clip.getPath(), out.getPath(), 96000));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.size() > 10);

        AudioSource sound = new AudioSource();
        sound.setDataSource(out.getPath());
        assertTrue(sound.getLengthInSamples() > 0);
        assertEquals(2_000_000, sound.getLengthInTime(), 150_000);
        // The first block is read and dropped; only the second is measured for loudness.
        sound.readSample();
        byte[] pcm = sound.readSample();
        assertTrue("not silent", TestMedia.rms(pcm, pcm.length) > 2000);
        sound.release();

        assertEquals("no sound to convert", -1,
                FFmpegConverter.codingVideoFromAAC(new File(tmp.getRoot(), "missing.mp4").getPath(), out.getPath(), 96000));
    }
}
