/*
 * Drops egg images from above the top edge, using static bitmaps shared by every instance. They
 * are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Easter eggs fall from above the top edge across the whole width.
 */
public class EggFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/egg/img_egg_01.png", "frame/egg/img_egg_02.png", "frame/egg/img_egg_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public EggFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(EggFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 20 is passed to every(); a duration of 6000 gives 300.
		if (every(time, duration / 20)) {
			// x is anywhere across canvasWidth; the start y is -px(80), the same amount as the
			// size px(80).
			fall(pick(bmps), between(0, canvasWidth), -px(80), time, px(80));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(EggFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string, so it is equal across all instances.
		return "egg".hashCode();
	}
}
