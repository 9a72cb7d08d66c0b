package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a real encoder (Robolectric), prepare reports failure, which sends exports to the FFmpeg recorders. */
@RunWith(RobolectricTestRunner.class)
public class MediaCodecRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void prepareFailsCleanlyWithoutAnEncoder() {
        MediaCodecRecorder recorder = new MediaCodecRecorder21(96, 64, 10, 44100, 400_000);
        assertFalse(recorder.prepare(new File(tmp.getRoot(), "out.mp4").getPath()));
        recorder.releaseEncoder();
    }
}
