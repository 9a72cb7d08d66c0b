/*
 * Plays a two-picture slideshow with a 3 s tone as music through SlideshowPlayer, and follows it
 * through the listener's playTime, the Screen observer and the PCM that ShadowAudioTrack captures.
 * It checks for a single player start despite an early seek, a preview at a set progress, the
 * order of the pictures, the music level, and a replay from the start with the music off.
 */
package mobi.alriro.ffplayerlib.player;

import static mobi.alriro.ffplayerlib.player.FFmpegPlayerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;

/** A photo slideshow with music played as PicPlayView plays it. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsThePicturesWithMusicAndPreviewsAtAProgress() throws Exception {
        // A red picture then a blue one, 1000 ms each: 2000 ms at 50 ms a frame.
        VideoProject project = TestMedia.slideshow(64, 48, 1000, Color.RED, Color.BLUE);
        TestMedia.addMusic(project, TestMedia.wav(tmp.newFile("song.wav"), 22050, 2, 3, 1000, 1000, 8000).getPath(), 3000);
        List<byte[]> sound = Collections.synchronizedList(new ArrayList<>());
        // Every buffer written to an AudioTrack is kept, so the list is filled from the player's
        // side.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> sound.add(pcm));

        FFmpegPlayerTest.Screen screen = new FFmpegPlayerTest.Screen();
        SlideshowPlayer player = new SlideshowPlayer(project, new ArrayList<>(Collections.singletonList(screen)));
        List<Long> times = new ArrayList<>();
        List<Integer> pictures = new ArrayList<>();
        boolean[] stopped = {false};
        int[] starts = {0};
        player.setPlayListener(new VideoPlayListenerProxy() {
            public void start() { starts[0]++; }
            public void playTime(long time, String text) {
                times.add(time);
                int pos = project.getCurPicPos(time);
                // Keeps each picture index once, in the order it first appears.
                if (pictures.isEmpty() || pictures.get(pictures.size() - 1) != pos) pictures.add(pos);
            }
            public void stop() { stopped[0] = true; }
        });
        player.setPlayedStartPause(false);
        player.setAutoPlay(true);
        player.iniData();
        // A seek right as play starts the thread: still one player thread
        player.setPlayFrameNumber(0);
        await(() -> !times.isEmpty() && times.get(times.size() - 1) > 0);

        // The progress bar held at three quarters shows that time, and play goes on from there
        player.setPreviewProgress(750);
        await(() -> times.get(times.size() - 1) == 1500);
        int updates = screen.updates;
        player.play();
        await(() -> stopped[0]);

        assertEquals(1, starts[0]);
        // More than five frames reached the screen after the preview, so play went on.
        assertTrue(screen.updates > updates + 5);
        // The last frame starts at 1950 ms, one 50 ms frame before the end.
        assertEquals(1950, times.get(times.size() - 1), 50);
        assertEquals("first picture, then the second", List.of(0, 1), pictures);
        int blue = project.getPicPart(1).getBitmap().getPixel(32, 24);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 50);
        byte[] chunk = sound.get(sound.size() / 2);
        // A sine of amplitude 8000 has an RMS of 8000/√2, about 5657; a chunk from the middle of
        // the capture is measured.
        assertEquals("the music reaches the speaker", 8000 / Math.sqrt(2), TestMedia.rms(chunk, chunk.length), 300);

        // Play after the end plays again from the start, here with the music off
        player.setPlayMusic(false);
        // play is called on each poll until a time under 500 ms shows that play restarted from the
        // start.
        await(() -> { player.play(); return times.get(times.size() - 1) < 500; });
        sound.clear();
        stopped[0] = false;
        await(() -> stopped[0]);
        // With the music off, no buffers reach the AudioTrack.
        assertTrue("no music", sound.isEmpty());
        player.stop();
    }
}
