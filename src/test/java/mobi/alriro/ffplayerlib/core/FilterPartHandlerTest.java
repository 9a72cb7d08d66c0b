package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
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
        handler.setFilterHandlerListener(shown::add);

        // The effect button held down at 1000 ms and released at 2000 ms
        handler.createFilterPart(GPUFilterType.VIDEO_INVERT, 1000, Long.MAX_VALUE);
        for (long t = 1000; t < 2000; t += 50) handler.playTime(t);
        FilterPart part = handler.getNowFilterPart();
        part.setEndTime(2000);
        handler.changeFilterPart(part);
        handler.setFilterType(GPUFilterType.MAGOVIDEO_NONE);

        shown.clear();
        boolean inverted = false;
        for (long t = 0; t <= 3000; t += 50) {
            handler.playTime(t);
            boolean inside = 1000 <= t && t <= 2000;
            assertSame("at " + t, inside ? part : null, handler.getNowFilterPart());
            GPUImageFilter filter = shown.get(shown.size() - 1);
            assertSame(handler.getNowFilter(), filter);
            inverted |= filter instanceof GPUImageColorInvertFilter;
            assertTrue("at " + t, inside || filter instanceof GPUImageNoFilter);
        }
        assertTrue("flickers inside", inverted);
        assertEquals(1, project.getFilterPartSize());

        // Export filters a frame in the range only
        AbsRecorder recorder = new AbsRecorder() {
            public void startCodeing(VideoCodingListener listener) { }
            public void stopCodeing() { }
        };
        recorder.videoProject = project;
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        recorder.nowTime = 1500;
        assertNotSame(frame, recorder.onDrawFilterEffect(frame, false));
        recorder.nowTime = 2500;
        assertSame(frame, recorder.onDrawFilterEffect(frame, false));
    }
}
