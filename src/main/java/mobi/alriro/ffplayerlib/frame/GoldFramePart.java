/*
 * Drops gold pieces from above the top edge, using static bitmaps shared by every instance. They
 * are loaded only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Gold glitter falls from above the top edge across the whole width.
 */
public class GoldFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/gold/img_gold_01.png", "frame/gold/img_gold_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GoldFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GoldFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// duration / 30 is the shortest interval here; a duration of 6000 gives 200.
		if (every(time, duration / 30)) {
			// Two pieces per tick, each with its own x and a size of px(20 to 50).
			for (int i = 0; i < 2; i++) {
				fall(pick(bmps), between(0, canvasWidth), -px(40), time, px(between(20, 50)));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoldFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from a fixed string and is the same for every instance.
		return "gold".hashCode();
	}
}
