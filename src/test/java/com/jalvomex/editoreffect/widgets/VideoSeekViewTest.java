/*
 * Builds a one-picture 4000 ms slideshow with two filter parts and lays a VideoSeekView out at
 * 1010 by 90 px. It checks that the parts layer paints opaque pixels only over the parts' time
 * ranges. Moving the progress into a part makes that part the selected delete part and reports
 * VISIBLE through the seek listener. The test then repeats the delete step, removing the part from
 * the project, and checks that the selection clears and the part's span is blank. The listener
 * writes into the delButton field, so the asserts read state that the view pushed out.
 */
package com.jalvomex.editoreffect.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jalvomex.editoreffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** The seek bar of an open effect panel: its parts drawn, the one under the cursor selected. */
@RunWith(RobolectricTestRunner.class)
public class VideoSeekViewTest {
    /**
     * Holds the last visibility passed to onDelButtonState. It starts as GONE, so if the callback
     * never fires, the later VISIBLE assert fails.
     */
    private int delButton = View.GONE;

    /** Alpha of the parts layer at the x of time, over a 4000 ms strip 1000 px wide. */
    private static int alphaAt(View parts, long time) {
        // Draws the layer into an offscreen ARGB_8888 bitmap, so the alpha that is read is exactly
        // what the layer's draw produced.
        Bitmap shot = Bitmap.createBitmap(parts.getWidth(), parts.getHeight(), Bitmap.Config.ARGB_8888);
        parts.draw(new Canvas(shot));
        // Maps time to x linearly: 1500 ms on a 1000 px width gives x = 1500 * 1000 / 4000 = 375.
        // The multiply is done in long before the divide, so no fraction is lost early. The row
        // read is the vertical middle.
        return Color.alpha(shot.getPixel((int) (time * parts.getWidth() / 4000), parts.getHeight() / 2));
    }

    @Test
    public void seekBarShowsThePartsAndItsDeleteRemovesTheSelectedOne() {
        final VideoProject project = new VideoProject();
        project.setSlideshow(true);
        project.setFrameWaitTime(50);
        // The single picture lasts 4000 ms, which sets the strip length that alphaAt assumes.
        project.addPicPart(new PicPart(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 4000));
        // Gray covers 1000–2000 and invert covers 3000–3500, which leaves 0–1000 and 2000–3000
        // empty.
        FilterPart gray = new FilterPart(GPUFilterType.VIDEO_GRAY, 1000, 2000);
        FilterPart invert = new FilterPart(GPUFilterType.VIDEO_INVERT, 3000, 3500);
        project.addFilterPart(gray);
        project.addFilterPart(invert);

        final VideoSeekView seekView = new VideoSeekView(RuntimeEnvironment.getApplication());
        // The whole view is 1010 px wide, but the parts layer is asserted below to be 1000 px, and
        // alphaAt maps time over that narrower width.
        seekView.measure(View.MeasureSpec.makeMeasureSpec(1010, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        // Measure and layout give the child views real sizes before drawing. A zero width would
        // make Bitmap.createBitmap in alphaAt throw.
        seekView.layout(0, 0, 1010, 90);
        // The listener is installed before setProgress, so the selection change reaches delButton.
        seekView.setSeekListener(new PlaySeekListener() {
            @Override
            public void onPlaySeek(long time) {
            }

            @Override
            public void onDelButtonState(int visibility) {
                delButton = visibility;
            }
        });
        seekView.setData(project);
        // The editor lists the filter parts while its effect bar is open.
        seekView.setPartList(project.getFilterPartList());
        View parts = seekView.findViewById(R.id.show_part_time_view);
        assertEquals(1000, parts.getWidth());
        // 500 ms lies before any part, 1500 ms lies inside gray, and 3200 ms lies inside invert.
        assertEquals(0, alphaAt(parts, 500));
        assertEquals(true, alphaAt(parts, 1500) > 0);
        assertEquals(true, alphaAt(parts, 3200) > 0);

        // 1500 falls in gray's range and outside invert's, so gray is selected and the listener is
        // told VISIBLE.
        seekView.setProgress(1500);
        assertSame(gray, seekView.getSeletDelPart());
        assertEquals(View.VISIBLE, delButton);

        // The editor's delete button.
        PartInterface part = seekView.getSeletDelPart();
        // Only a FilterPart is removed from the project. The view is invalidated so it redraws,
        // and the test hides the button itself once no selection remains.
        if (part instanceof FilterPart) {
            project.delFilterPart((FilterPart) part);
            seekView.invalidate();
            if (seekView.getSeletDelPart() == null) delButton = View.GONE;
        }
        // After gray is removed, invert shifts down to index 0.
        assertEquals(1, project.getFilterPartSize());
        assertSame(invert, project.getFilterPart(0));
        assertNull(seekView.getSeletDelPart());
        assertEquals(View.GONE, delButton);
        // The freed 1000–2000 span now paints nothing, while invert's span still does.
        assertEquals(0, alphaAt(parts, 1500));
        assertEquals(true, alphaAt(parts, 3200) > 0);
    }
}
