/*
 * Drops pumpkin images from above the top edge, using static bitmaps shared by every instance.
 * They are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Pumpkins fall from above the top edge at random places across the width.
 */
public class PumpkinFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/pumpkin/img_pumpkin_01.png", "frame/pumpkin/img_pumpkin_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public PumpkinFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PumpkinFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 16 is passed to every(); a duration of 6400 gives 400.
		if (every(time, duration / 16)) {
			// The start y is -px(120), the same amount as the size px(120), at an x anywhere
			// across the width.
			fall(pick(bmps), between(0, canvasWidth), -px(120), time, px(120));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PumpkinFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string and is equal for all instances.
		return "pumpkin".hashCode();
	}
}
