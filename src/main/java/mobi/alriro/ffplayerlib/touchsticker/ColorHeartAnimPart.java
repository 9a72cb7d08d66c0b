/*
 * When every(time, 100) passes, onTouch makes four burst calls, each with its own pick(bmps) and
 * the same px(60) and px(240) values. The static bmps array is shared by all instances. It goes to
 * loadBitmaps only when addCreateObjectRecord returns true, and to recycleBitmaps only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hearts of several colours burst out from the finger.
 */
public class ColorHeartAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/colorheart/img_colorheart_01.png", "touchanim/colorheart/img_colorheart_02.png", "touchanim/colorheart/img_colorheart_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public ColorHeartAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(ColorHeartAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 100)) {
			for (int i = 0; i < 4; i++) {
				burst(pick(bmps), x, y, time, px(60), px(240));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(ColorHeartAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Built from a fixed string, so every instance of this class gives the same hash.
		return "colorheart".hashCode();
	}
}
