/*
 * Raises heart and flower images from below the bottom edge, using static bitmaps shared by every
 * instance. They are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Hearts and flowers float up from the bottom edge across the whole width.
 */
public class MotherLoveFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/motherlove/img_motherlove_01.png", "frame/motherlove/img_motherlove_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MotherLoveFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MotherLoveFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 20 is passed to every(); a duration of 6000 gives 300.
		if (every(time, duration / 20)) {
			// The start y is canvasHeight + px(40), below the bottom edge. The size is px(60 to
			// 100), a little larger than the heart parts use.
			rise(pick(bmps), between(0, canvasWidth), canvasHeight + px(40), time, px(between(60, 100)), canvasHeight * 0.8f);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(MotherLoveFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string, so every instance has the same hash code.
		return "motherlove".hashCode();
	}
}
