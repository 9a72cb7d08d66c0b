/*
 * The first test creates an open-ended invert part through FilterPartHandler and closes it at 2000
 * ms. It then replays 0–3000 ms, checking the current part and the filter the listener receives at
 * each step. It also checks that AbsRecorder's export path filters a frame only inside the range,
 * and that VideoProject.setFilterPart replaces in range and ignores an index past the end. The
 * second test uses reflection to swap a stub FrameSequenceHolder into a SpotlightFilterPart and
 * records which frame each export-time draw asks for.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.rastermill.FrameSequenceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageColorInvertFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/** A timed filter effect, added as the editors add it, in playback and in export. */
@RunWith(RobolectricTestRunner.class)
public class FilterPartHandlerTest {

    @Test
    public void anEffectHeldFrom1To2SecondsIsActiveInThatRangeOnly() {
        VideoProject project = TestMedia.slideshow(8, 8, 3000, 0xff808080);
        FilterPartHandler handler = new FilterPartHandler(project, RuntimeEnvironment.getApplication());
        List<GPUImageFilter> shown = new ArrayList<>();
        // Every filter the handler reports is appended, so the last element is the one currently
        // in effect.
        handler.setFilterHandlerListener(shown::add);

        // The effect button held down at 1000 ms and released at 2000 ms
        handler.createFilterPart(GPUFilterType.VIDEO_INVERT, 1000, Long.MAX_VALUE);
        for (long t = 1000; t < 2000; t += 50) handler.playTime(t);
        // The part returned here is the one just created; it is edited in place and handed back
        // through changeFilterPart.
        FilterPart part = handler.getNowFilterPart();
        part.setEndTime(2000);
        handler.changeFilterPart(part);
        // The handler's type is reset to MAGOVIDEO_NONE before the replay.
        handler.setFilterType(GPUFilterType.MAGOVIDEO_NONE);

        // Clearing drops the filters reported while the part was being recorded, so the replay
        // checks only its own output.
        shown.clear();
        boolean inverted = false;
        for (long t = 0; t <= 3000; t += 50) {
            handler.playTime(t);
            // Both ends are inclusive: at t = 1000 and at t = 2000 the part must be current.
            boolean inside = 1000 <= t && t <= 2000;
            assertSame("at " + t, inside ? part : null, handler.getNowFilterPart());
            GPUImageFilter filter = shown.get(shown.size() - 1);
            assertSame(handler.getNowFilter(), filter);
            // The invert filter only has to appear at some step inside the range, not at every
            // step; the assert after the loop checks this.
            inverted |= filter instanceof GPUImageColorInvertFilter;
            assertTrue("at " + t, inside || filter instanceof GPUImageNoFilter);
        }
        assertTrue("flickers inside", inverted);
        // Replaying adds no parts, so the count stays at 1.
        assertEquals(1, project.getFilterPartSize());

        // Export filters a frame in the range only
        AbsRecorder recorder = new AbsRecorder() {
            public void startCodeing(VideoCodingListener listener) { }
            public void stopCodeing() { }
        };
        recorder.videoProject = project;
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        recorder.nowTime = 1500;
        // At 1500 ms a new bitmap comes back; at 2500 ms the same bitmap is returned.
        assertNotSame(frame, recorder.onDrawFilterEffect(frame, false));
        recorder.nowTime = 2500;
        assertSame(frame, recorder.onDrawFilterEffect(frame, false));

        // Replacing the last part; an index past it is ignored, not a crash
        FilterPart other = new FilterPart(GPUFilterType.VIDEO_INVERT, 0, 500);
        // Index 0 is replaced. Index 1 equals the size, so nothing is appended and the size stays
        // 1.
        project.setFilterPart(0, other);
        project.setFilterPart(1, part);
        assertSame(other, project.getFilterPart(0));
        assertEquals(1, project.getFilterPartSize());
    }

    @Test
    public void anExportedSpotlightHoldsEachFrameUntilItsNextStep() throws Exception {
        List<Integer> drawn = new ArrayList<>();
        // The stub reports 3 frames of 8x8 and logs each frame index passed to getFrame, returning
        // 0 without drawing.
        FrameSequenceHolder threeFrames = new FrameSequenceHolder(RuntimeEnvironment.getApplication(), "") {
            public int getFrameCount() { return 3; }
            public int getWidth() { return 8; }
            public int getHeight() { return 8; }
            public long getFrame(Bitmap out, int frame, int previousFrame) { drawn.add(frame); return 0; }
        };
        SpotlightFilterPart part = new SpotlightFilterPart(GPUFilterType.SPOTLIGHT, 0, 2000, TestMedia.slideshow(8, 8, 2000, 0xff808080));
        // The field is looked up by its declared name, so renaming it makes getDeclaredField
        // throw.
        Field holder = SpotlightFilterPart.class.getDeclaredField("frameSequenceHolder");
        holder.setAccessible(true);
        holder.set(part, threeFrames);
        part.setIntervalTime(200);
        part.setRecorder(true);
        for (long t = 0; t <= 1000; t += 100) part.onDrawBitmap(t);
        // The calls come every 100 ms with a 200 ms interval. Frame 0 is drawn for t = 0–500,
        // frame 1 for 600–800 and frame 2 for 900–1000.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2), drawn);
    }
}
