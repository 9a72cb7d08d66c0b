/*
 * Plays VideoProjects through FFmpegPlayer and checks what reaches its observers and listeners.
 * The clips come from TestMedia.y4m, so the first luma byte of each frame, which Screen records,
 * identifies that frame. The player's thread posts to the main looper, so await polls while idling
 * that looper, and the lists the player writes to are synchronized. Part changes are recorded as
 * pairs of the previous and the new part.
 */
package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;

/** A video project played as VideoPlayView plays it: the preview's texture callback starts the player. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for a condition while the player's posts are delivered. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 tries of 10 ms, about 10 s, idling the main looper on each try.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Keeps the frame counter (luma) of each frame the player hands to the view. */
    static class Screen implements VideoPlayObserver {
        /**
         * Written from the player's thread and read by the test.
         */
        final List<Integer> levels = Collections.synchronizedList(new ArrayList<>());
        /**
         * Counts update calls, so a test can see that frames kept arriving after a preview.
         */
        int updates;

        public void update() { updates++; }
        public void updateFrame(Bitmap nextFrame) { }
        /**
         * The first byte of the Y plane is the frame's luma level, because every pixel of a test
         * frame is the same grey.
         */
        public void updateFrameToYUV(ByteBuffer[] yuv, int width, int height) { levels.add(yuv[0].get(0) & 0xff); }
    }

    @Test
    public void playsThePartsToTheEndAndPreviewsAFrameOfTheSecond() throws Exception {
        VideoSource clip = new VideoSource();
        // 20 grey frames at 10 fps, with frame i at luma level(i).
        clip.setDataSource(TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 20).getPath());
        clip.getLengthInFrames();
        VideoProject project = new VideoProject();
        // As TrimVideoActivity trims it, up to the second last frame
        VideoPart first = new VideoPart(clip, 0, 10), second = new VideoPart(clip, 10, 19);
        // Part one holds 10 frames (1000 ms) and part two holds 9 (900 ms).
        project.addVideoPart(first);
        project.addVideoPart(second);
        project.updateTimeFormat();

        Screen screen = new Screen();
        OESPlayView view = new OESPlayView(RuntimeEnvironment.getApplication(), null);
        FFmpegPlayer player = new FFmpegPlayer(project, new ArrayList<>(Arrays.asList(view, screen)));
        List<VideoPart[]> changes = Collections.synchronizedList(new ArrayList<>());
        // The first change comes from a previous part of null.
        player.setChangePartListener((last, now) -> changes.add(new VideoPart[] {last, now}));
        player.setPlayedStartPause(false);
        player.setAutoPlay(true);
        List<Long> times = new ArrayList<>();
        boolean[] stopped = {false};
        player.setPlayListener(new VideoPlayListenerProxy() {
            public void playTime(long time, String text) { times.add(time); }
            public void stop() { stopped[0] = true; }
        });
        // Playback is started by the view's texture callback, not by a direct call.
        view.createTexture(player::iniData);
        await(() -> stopped[0]);

        List<Integer> levels = new ArrayList<>(screen.levels);
        // Playback starts at frame 0, which has luma 16.
        assertEquals(TestMedia.level(0), (int) levels.get(0));
        for (int i = 1; i < levels.size(); i++) {
            assertTrue("frames in order " + levels, levels.get(i) > levels.get(i - 1));
        }
        // Frame 17 (luma 186) or a later one must be shown, so play did not stop early in part
        // two.
        assertTrue("to the end of part two " + levels, levels.get(levels.size() - 1) >= TestMedia.level(17));
        for (int i = 1; i < times.size(); i++) {
            assertTrue("time advances " + times, times.get(i) >= times.get(i - 1));
        }
        // The last reported time is the start of the last frame: 10 frames at 100 ms plus 8 more
        // gives 1800 ms.
        assertEquals(1800, times.get(times.size() - 1), 100);
        // Change 0 enters part one from nothing, and change 1 moves into part two.
        assertArrayEquals(new VideoPart[] {null, first}, changes.get(0));
        assertArrayEquals(new VideoPart[] {first, second}, changes.get(1));

        // The seek bar held on frame 15 after the end: the player restarts and shows it from part two
        player.setPlayFrameNumber(0);
        player.setPreviewFrameNumber(15);
        // Waits for at least two more part changes and for frame 15's luma of 166 to reach the
        // screen.
        await(() -> changes.size() >= 4 && screen.levels.get(screen.levels.size() - 1) == TestMedia.level(15));
        assertArrayEquals(new VideoPart[] {first, second}, changes.get(3));
        // The preview view draws that frame: grey at its luma (video range).
        view.layout(0, 0, 64, 48);
        Bitmap shown = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The view turns video-range luma into full range: (166 - 16) * 255 / 219 is about 175 in
        // each channel of the grey, and green is sampled at the centre.
        assertEquals((TestMedia.level(15) - 16) * 255 / 219f, Color.green(shown.getPixel(32, 24)), 2);
        // The player is stopped before the clip is released.
        player.play();
        player.stop();
        clip.release();
    }

    @Test
    public void aSeekIntoAFasterPartTakesItsFrameTime() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(TestMedia.y4m(tmp.newFile("clip.y4m"), 64, 48, 10, 20).getPath());
        clip.getLengthInFrames();
        VideoProject project = new VideoProject();
        VideoPart fast = new VideoPart(clip, 10, 19);
        // At 2x each frame of this part takes 50 ms instead of 100.
        fast.setPlaySpeedMultiple(2);
        project.addVideoPart(new VideoPart(clip, 0, 10));
        project.addVideoPart(fast);
        project.updateTimeFormat();
        // There are no observers; only the listener's times are checked.
        FFmpegPlayer player = new FFmpegPlayer(project, new ArrayList<>());
        List<Long> times = new ArrayList<>();
        int[] starts = {0};
        boolean[] stopped = {false};
        player.setPlayListener(new VideoPlayListenerProxy() {
            public void start() { starts[0]++; }
            public void playTime(long time, String text) { times.add(time); }
            public void stop() { stopped[0] = true; }
        });
        player.setAutoPlay(true);
        // Called directly, with texture id 0 and no surface texture.
        player.iniData(0, null);
        // Right as play starts the thread, a seek to frame 4 of the 2x part: 50 ms a frame after part one's 1000 ms
        player.setPlayFrameNumber(14);
        await(() -> stopped[0]);
        // A single start shows that the seek did not launch a second play.
        assertEquals(1, starts[0]);
        long last = Collections.max(times);
        // The fast part's 9 frames end with frame 8 at 1000 + 8 * 50 = 1400 ms, the highest time
        // allowed.
        assertTrue("to frame 8 of the 2x part " + times, last > 1000 && last <= 1400);
        clip.release();
    }
}
