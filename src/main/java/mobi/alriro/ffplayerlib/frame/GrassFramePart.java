/*
 * Places grass tufts left to right across ten evenly spaced slots along the bottom edge, using
 * static bitmaps shared by every instance. They are loaded only when addCreateObjectRecord returns
 * true and recycled only when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Grass grows along the bottom edge, tufts filling the width from left to right and round again.
 */
public class GrassFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/grass/img_grass_01.png", "frame/grass/img_grass_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * The next column, from 0 to 9; after the tenth tuft it wraps back to 0.
	 */
	private int slot;

	public GrassFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GrassFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, duration / 40)) {
			// Slot centres: on a 720-wide canvas, slot 3 is at 3.5 * 72 = 252.
			pop(pick(bmps), (slot + 0.5f) * canvasWidth / 10, canvasHeight - px(40), time, px(160));
			slot = (slot + 1) % 10;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GrassFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "grass".hashCode();
	}
}
