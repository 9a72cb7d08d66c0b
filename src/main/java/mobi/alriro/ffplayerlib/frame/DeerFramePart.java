/*
 * Sends the two deer images across the lower picture, using static bitmaps shared by every
 * instance. They are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Reindeer run across the lower part of the picture from right to left, their images in turn.
 */
public class DeerFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/deer/img_deer_01.png", "frame/deer/img_deer_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public DeerFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(DeerFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 3 is the longest interval of these parts; a duration of 6000 gives 2000.
		if (every(time, duration / 3)) {
			// frames(bmps) takes the place of pick, and y is 0.7 to 0.85 of canvasHeight, which is
			// 896 to 1088 on a 1280-high canvas.
			cross(frames(bmps), canvasHeight * between(0.7f, 0.85f), time, px(200), false);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(DeerFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string and is the same for every instance.
		return "deer".hashCode();
	}
}
