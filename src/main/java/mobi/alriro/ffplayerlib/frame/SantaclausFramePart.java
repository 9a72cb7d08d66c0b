/*
 * Sends a sleigh across the top fifth of the picture in response to touches, using
 * AbsTouchAnimPart's spawning and drawing. All instances share one static bitmap array, loaded by
 * the first instance made and recycled when the last is released.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Santa's sleigh crosses the top of the picture from left to right.
 */
public class SantaclausFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/santaclaus/img_santaclaus_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public SantaclausFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(SantaclausFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// At most one sleigh per half of duration. The touch point is ignored, and each sleigh
		// takes the whole duration to cross.
		if (every(time, duration / 2)) {
			cross(pick(bmps), canvasHeight * 0.2f, time, px(260), true);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(SantaclausFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Every instance gets the same hash, taken from the effect name.
		return "santaclaus".hashCode();
	}
}
