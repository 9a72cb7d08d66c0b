/*
 * Sends comment-bar images across the picture at random heights, using static bitmaps shared by
 * every instance. The images are loaded only when addCreateObjectRecord returns true and recycled
 * only when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Comment bars fly across the picture from right to left at random heights.
 */
public class BarrageFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/barrage/img_barrage_01.png", "frame/barrage/img_barrage_02.png", "frame/barrage/img_barrage_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public BarrageFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(BarrageFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// every() is given duration / 10; with a duration of 5000 the interval passed is 500.
		if (every(time, duration / 10)) {
			// y is canvasHeight scaled by between(0.1f, 0.9f); at 0.5 on a 1280-high canvas that
			// is 640.
			cross(pick(bmps), canvasHeight * between(0.1f, 0.9f), time, px(between(160, 260)), false);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(BarrageFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string, so every instance of this part has the same hash
		// code.
		return "barrage".hashCode();
	}
}
