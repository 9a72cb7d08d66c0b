/*
 * Places snowmen near the bottom edge on touch through AbsTouchAnimPart's pop, alternating sides.
 * The image sits in a static array shared by all instances, loaded by the first instance made and
 * recycled when the last is released.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Snowmen pop up along the bottom edge, on the left and the right in turn.
 */
public class SnowmanFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/snowman/img_snowman_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Starts false, so after the toggle the first snowman lands on the left.
	 */
	private boolean left;

	public SnowmanFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(SnowmanFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, duration / 6)) {
			left = !left;
			// Left spawns land between 10% and 30% of the width and right ones between 70% and
			// 90%, at most six per duration.
			float spot = canvasWidth * (left ? between(0.1f, 0.3f) : between(0.7f, 0.9f));
			pop(pick(bmps), spot, canvasHeight - px(120), time, px(200));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(SnowmanFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "snowman".hashCode();
	}
}
