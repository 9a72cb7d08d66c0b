/*
 * Drives TouchAnimView as an editor would: a 720 x 1280 view writes the parts it creates into a
 * VideoProject's touch-animation list and reports stops to a listener counted in stops. Touches
 * spawn parts of the selected class at the current play time. drawnAt renders the view at a given
 * time and returns the bounds of what it painted, so the tests check where, when and whether each
 * part draws, and when shared bitmaps are recycled.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;

/** Touch animations and class-based frames as the editors' TouchAnimView creates and draws them. */
@RunWith(RobolectricTestRunner.class)
public class TouchAnimViewTest {
	private final VideoProject project = new VideoProject();
	/**
	 * This is the same list object the view fills, so parts added by touches and parts removed
	 * through the project both show here.
	 */
	private final List<AbsTouchAnimPart> parts = project.getTouchAnimPartList();
	private int stops;

	private TouchAnimView newView() {
		TouchAnimView view = new TouchAnimView(RuntimeEnvironment.getApplication());
		// The layout gives the view its size before it draws into a 720 x 1280 shot.
		view.layout(0, 0, 720, 1280);
		view.setAnimParts(parts);
		view.setListener(new TouchAnimView.TouchAnimListener() {
			@Override
			public boolean onStart() {
				return true;
			}

			@Override
			public void onStop() {
				stops++;
			}
		});
		return view;
	}

	private static void touch(View view, int action, float x, float y) {
		// A zero-time event at (x, y); the assert requires the view to consume it.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		assertTrue(view.dispatchTouchEvent(event));
		event.recycle();
	}

	/** Bounds of the drawn (non-transparent) pixels at time, or null when nothing is drawn. */
	private static Rect drawnAt(TouchAnimView view, long time) {
		view.setPlayNowTime(time);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		Rect bounds = null;
		// Samples every second pixel in each direction, so the bounds fall on even coordinates;
		// the first hit seeds an empty Rect, and union widens it.
		for (int y = 0; y < shot.getHeight(); y += 2) {
			for (int x = 0; x < shot.getWidth(); x += 2) {
				if (Color.alpha(shot.getPixel(x, y)) > 0) {
					if (bounds == null) {
						bounds = new Rect(x, y, x, y);
					}
					bounds.union(x, y);
				}
			}
		}
		return bounds;
	}

	@Test
	public void touchSpawnsImagesAtTheFingerThatRiseOverTheirLifeAndFreeSharedBitmapsWithTheLastPart() {
		TouchAnimView view = newView();
		view.setSelectAnimClass(RedHeartAnimPart.class);
		view.setPlayNowTime(1000);
		touch(view, MotionEvent.ACTION_DOWN, 200, 300);
		assertEquals(1, parts.size());
		AbsTouchAnimPart first = parts.get(0);

		Rect atTouch = drawnAt(view, 1000);
		assertTrue(atTouch.contains(200, 300));
		// Hearts float up: half way through their 300 ms they are well above the finger.
		Rect later = drawnAt(view, 1150);
		assertTrue(later.centerY() < 300 - 50);
		// Once the play time passes the part's end the view stops it and draws nothing.
		long end = first.getEndTime();
		// The part was spawned at 1000, and a 300 ms life puts its end at 1300 or later.
		assertTrue(end >= 1300);
		assertNull(drawnAt(view, end + 1));
		// The single stop comes from the draw at end+1.
		assertEquals(1, stops);

		// This touch happens at play time end+1, the last time set, so the second part is live
		// when drawn at that time below.
		touch(view, MotionEvent.ACTION_DOWN, 500, 900);
		AbsTouchAnimPart second = parts.get(1);
		Bitmap shared = second.animImages.get(0).getImages().get(0);
		// The same object: both parts share the heart bitmap.
		assertTrue(shared == first.animImages.get(0).getImages().get(0));
		// Deleted from the project, then released again as the editor does when it closes.
		project.delTouchAnimPart(first);
		first.release();
		// Releasing the first part, even twice, leaves alone the bitmap the second part still
		// uses.
		assertFalse(shared.isRecycled());
		assertNotNull(drawnAt(view, end + 1));
		project.delTouchAnimPart(second);
		// Removing the last part that uses the bitmap recycles it.
		assertTrue(shared.isRecycled());
	}

	@Test
	public void classFrameDrawsWhileHeldAndItsImagesPlayThenNotBeforeOrAfter() {
		TouchAnimView view = newView();
		view.setPlayNowTime(2000);
		// Grass tufts stand at fixed spots on the picture, so what is drawn does not hang on chance.
		AbsTouchAnimPart frame = view.startFrameAnim(GrassFramePart.class);
		// Play time moves in 40 ms steps from 2040 to 2400 while the frame is held, as playback
		// would.
		for (long t = 2040; t <= 2400; t += 40) {
			view.setPlayNowTime(t);
		}
		view.stopFrameAnim();
		assertNotNull(drawnAt(view, 2400));
		// The frame is still drawn 3000 ms after the stop, but nothing is drawn before its 2000
		// start.
		assertNotNull(drawnAt(view, 2400 + 3000));
		assertNull(drawnAt(view, 1990));
		// The frame's end lies no later than 10100 ms after the last held time.
		assertTrue(frame.getEndTime() <= 2400 + 100 + 10000);
		assertNull(drawnAt(view, frame.getEndTime() + 1));
	}
}
