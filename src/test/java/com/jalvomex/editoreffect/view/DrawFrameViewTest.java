/*
 * Renders a DrawFrameView into bitmaps at chosen play times and reads pixel alpha to check when
 * and how a held gif frame part is drawn over the picture. alphaAt first seeks the view with
 * playTime and then draws it onto a fresh canvas, so each sample reflects only the state after
 * that seek.
 */
package com.jalvomex.editoreffect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalvomex.editoreffect.resources.GifFrameRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;

@RunWith(RobolectricTestRunner.class)
public class DrawFrameViewTest {

	/** Alpha of the pixel (x, y) the view shows at time. */
	private static int alphaAt(DrawFrameView view, long time, int x, int y) {
		view.playTime(time);
		// The bitmap matches the 360 by 640 layout, so every sampled point lies inside the drawn
		// area. It starts fully transparent on each call, so an alpha of 0 means nothing was drawn
		// at that point.
		Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return Color.alpha(shot.getPixel(x, y));
	}

	@Test
	public void heldGifFramePlaysItsFramesOverThePictureOnlyWithinItsTime() {
		VideoProject project = new VideoProject();
		DrawFrameView view = new DrawFrameView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 360, 640);
		view.setVideoProject(project);
		GifFrameRes res = new GifFrameRes();
		res.setFramePath("frame/gif/02.webp");
		// Held from 3000 until released at 4000, as the frame bar does.
		FramePart part = view.createFramePart(res, 3000, Long.MAX_VALUE);
		assertTrue(part instanceof GifFramePart);
		assertEquals(part, project.getFramePartList().get(0));
		// Setting the end to 4000 replaces the open Long.MAX_VALUE end, so the later sample at
		// 4001 checks the released bound.
		part.setEndTime(4000);

		// The placeholder is a border that thickens frame by frame, 200 ms a frame.
		assertTrue(alphaAt(view, 3000, 2, 320) > 0);
		// The centre stays empty, so only the edge is drawn. x 40 is empty on the first frame and
		// filled at 3200, one 200 ms step later.
		assertEquals(0, alphaAt(view, 3000, 180, 320));
		assertEquals(0, alphaAt(view, 3000, 40, 320));
		assertTrue(alphaAt(view, 3200, 40, 320) > 0);
		// 3000 itself is drawn, while 2999 and 4001 are not.
		assertEquals(0, alphaAt(view, 2999, 2, 320));
		assertEquals(0, alphaAt(view, 4001, 2, 320));

		// Removing the part through the project alone is enough to stop the view drawing it inside
		// the old window.
		project.delFramePart(part);
		assertEquals(0, alphaAt(view, 3500, 2, 320));
	}
}
