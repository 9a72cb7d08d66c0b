/*
 * Tests CollageView under Robolectric on a two-cell puzzle that is rebuilt before every test: a
 * red photo left and a blue photo right of a vertical divider on a 1000-unit grid. Each test
 * changes the view through touch events or setters, lays it out again at 600 × 600 and reads
 * pixels from a 1200 × 1200 render, so one view pixel covers two output pixels. The first test
 * also checks that a FlurryAgentListener has received share4 and template4 events by the time of
 * the render. The last test checks SvgPathParser on its own.
 */
package mobi.alriro.lib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {

    /**
     * JUnit makes a new test-class instance for each test method, so every test starts with a
     * fresh CollageView.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final CollageView collageView = new CollageView(context, null);
    private ImageLayout left;
    private ImageLayout right;
    /**
     * Kept from the last ACTION_DOWN so that the move and up events of one gesture report the same
     * down time.
     */
    private long downTime;

    /**
     * A 40 × 60 bitmap of one opaque colour: however a cell scales it, every pixel the cell shows
     * must equal that colour.
     */
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The README example: a 600 px square collage, a red photo left of the divider, a blue one right. */
    @Before
    public void buildTwoCellPuzzle() {
        Bitmap photo1 = photo(Color.RED);
        Bitmap photo2 = photo(Color.BLUE);

        // 600 matches the size that layOut() gives the view.
        CollageConfig.InitMaxShowSize(600, 600);
        CollageConfig.CreateSingleton(context, 1);
        LayoutPuzzle puzzle = new LayoutPuzzle("two", new LayoutPuzzle.PuzzleExtras(true));
        // Grid x 0 to 500 of 1000 is view x 0 to 300 once the view is 600 px wide (500 / 1000 ×
        // 600).
        ImageLayout left = puzzle.addImageLayout(new ImageLayout(context), 0, 0, 500, 1000);
        ImageLayout right = puzzle.addImageLayout(new ImageLayout(context), 500, 0, 1000, 1000);
        // At grid x 500, which is view x 300, where the drag test presses.
        VerticalControlLayout divider = puzzle.addVerControl(500, 0, 1000);
        // Both cells are attached to the divider, so moving the divider moves the right edge of
        // one cell and the left edge of the other.
        divider.addLeftLayout(left);
        divider.addRightLayout(right);
        left.setImageBitmap(photo1);
        right.setImageBitmap(photo2);
        collageView.setLayoutPuzzle(puzzle);

        // The locals shadow these fields, hence this.
        this.left = left;
        this.right = right;
        layOut();
    }

    /** What the window does with a collage of CollageConfig's size. */
    private void layOut() {
        // EXACTLY 600 on both axes, then a layout at the origin. Tests call this again after each
        // change so that the cells get their new bounds before they are read.
        int spec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        collageView.measure(spec, spec);
        collageView.layout(0, 0, 600, 600);
    }

    /** The README's rendering, at twice the view size. */
    private Bitmap render() {
        // The output is twice the view size, so view x 300 becomes output x 600 and the cell split
        // is at output x 600.
        Bitmap out = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
        collageView.getResultBitmap(new Canvas(out), 1200, 1200);
        return out;
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Meta state 0. The event is recycled after dispatch because obtain() takes it from a
        // pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        collageView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void eachCellRendersItsPhoto() {
        // Event name to its parameters. A later event with the same name replaces the earlier one.
        final Map<String, Map<String, String>> events = new HashMap<>();
        collageView.setFlurryAgentListener(new FlurryAgentListener() {
            @Override
            public void logEvent(String event, Map<String, String> params) {
                events.put(event, params);
            }
        });
        // Only the right cell gets a filter, and that alone is expected to make isFilter "YES".
        right.setFxGpuFilterType(GPUFilterType.SPOTLIGHT);

        Bitmap out = render();
        // Samples near the edges and corners of each half. Output x 590 and 610 straddle the split
        // at 600.
        assertEquals(Color.RED, out.getPixel(10, 600));
        assertEquals(Color.RED, out.getPixel(590, 10));
        assertEquals(Color.BLUE, out.getPixel(610, 1190));
        assertEquals(Color.BLUE, out.getPixel(1190, 600));
        // One filter on one cell is enough to count as filtered.
        assertEquals("YES", events.get("share4").get("isFilter"));
        assertEquals("two", events.get("template4").get("templateName"));
    }

    @Test
    public void draggingTheDividerResizesBothCells() {
        // Press on the divider at view x 300, then move 50 px and then 100 px right. The 10 px
        // vertical drift does not matter for a vertical divider. It is released at 400, which
        // leaves left 400 px wide and right 600 − 400 = 200 px wide from x 400.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 300);
        touch(MotionEvent.ACTION_MOVE, 400, 310);
        touch(MotionEvent.ACTION_UP, 400, 310);
        layOut();

        assertEquals(400, left.getWidth());
        assertEquals(200, right.getWidth());
        assertEquals(400, right.getLeft());
        Bitmap out = render();
        // The split is now at output x 800, so x 790 is red and x 810 is blue.
        assertEquals(Color.RED, out.getPixel(790, 600));
        assertEquals(Color.BLUE, out.getPixel(810, 600));
    }

    @Test
    public void longPressAndDropSwapsTheCells() {
        // Press inside the left cell. idleFor runs the main looper's delayed tasks for one second
        // so that a long-press timer can fire before the drag starts.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        // The drop point at view x 500 lies inside the right cell (x 300 to 600).
        touch(MotionEvent.ACTION_MOVE, 500, 300);
        touch(MotionEvent.ACTION_UP, 500, 300);
        layOut();

        Bitmap out = render();
        assertEquals(Color.BLUE, out.getPixel(300, 600));
        assertEquals(Color.RED, out.getPixel(900, 600));
        // The two cells and the two overlays; the dragged copy is gone.
        assertEquals(4, collageView.getChildCount());
    }

    @Test
    public void paddingAndRoundnessShowInTheRender() {
        // 20 view px.
        collageView.setAllpadding(20);
        collageView.setLayoutRound(0.5f);
        layOut();

        Bitmap out = render();
        // 20 px of padding in the view are 40 px in the output, around each cell.
        assertEquals(0, out.getPixel(20, 600));
        assertEquals(0, out.getPixel(600, 600));
        // Output y 50 is view y 25, just past the 20 px padding. Output x 1150 is view x 575,
        // before the right padding starts at 580.
        assertEquals(Color.RED, out.getPixel(300, 50));
        assertEquals(Color.BLUE, out.getPixel(1150, 600));
        // The corner radius is 0.5 × 300 (the narrowest cell) / 2 = 75 view px, 150 output px.
        assertEquals(0, out.getPixel(50, 50));
        assertEquals(Color.RED, out.getPixel(90, 90));

        // No layOut() follows: the roundness setter alone is expected to change the next render.
        // With no rounding, (50, 50) lies past the 40 px padding and inside the cell.
        collageView.setLayoutRound(0);
        assertEquals(Color.RED, render().getPixel(50, 50));
    }

    @Test
    public void svgPathWithCurvesAndRelativeCommands() throws ParseException {
        // Q peaks at y 10, c dips to -30, s (mirroring c) bulges to 30, T is a straight line, and
        // "h10 5" repeats h.
        Path path = new SvgPathParser().parsePath("M0,0Q10 20 20 0c0-40 20-40 20 0s20 40 20 0T1.1e2 0h10 5v-5z");
        RectF bounds = new RectF();
        // Path.approximate returns triples of (fraction, x, y), hence the stride of 3 and the
        // reads at i + 1 and i + 2.
        float[] points = path.approximate(0.01f);
        for (int i = 0; i < points.length; i += 3) {
            bounds.union(points[i + 1], points[i + 2]);
        }
        // The right bound traced: Q ends at x 20, c at 40, s at 60, T at 110 (1.1e2), h10 at 120
        // and the repeated h5 at 125. v-5 and z do not widen it.
        assertEquals(0, bounds.left, 0.1);
        assertEquals(-30, bounds.top, 0.1);
        assertEquals(125, bounds.right, 0.1);
        assertEquals(30, bounds.bottom, 0.1);

        // A null string and a command that is missing its y coordinate must both surface as
        // ParseException and not as some other exception.
        assertThrows(ParseException.class, () -> new SvgPathParser().parsePath(null));
        assertThrows(ParseException.class, () -> new SvgPathParser().parsePath("M0 0 L5"));
    }
}
