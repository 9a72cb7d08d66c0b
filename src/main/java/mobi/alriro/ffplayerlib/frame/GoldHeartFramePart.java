/*
 * Raises gold-heart images from below the bottom edge, using static bitmaps shared by every
 * instance. They are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Gold hearts float up from the bottom edge across the whole width.
 */
public class GoldHeartFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/goldheart/img_goldheart_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GoldHeartFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GoldHeartFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 20 is passed to every(); a duration of 6000 gives 300.
		if (every(time, duration / 20)) {
			// The start y is canvasHeight + px(40), below the bottom edge, and the size is px(50
			// to 90).
			rise(pick(bmps), between(0, canvasWidth), canvasHeight + px(40), time, px(between(50, 90)), canvasHeight * 0.8f);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoldHeartFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string, equal for all instances.
		return "goldheart".hashCode();
	}
}
