/*
 * Throws painted eggs out from the touch point through AbsTouchAnimPart's burst, each egg a random
 * one of three images. The images sit in a static array shared by all instances, loaded by the
 * first and recycled by the last.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Painted eggs fly out from the finger.
 */
public class ColorEggAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/coloregg/img_coloregg_01.png", "touchanim/coloregg/img_coloregg_02.png", "touchanim/coloregg/img_coloregg_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public ColorEggAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(ColorEggAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 150)) {
			// Three eggs per spawn, at most every 150 ms, each with its own random image and
			// direction.
			for (int i = 0; i < 3; i++) {
				burst(pick(bmps), x, y, time, px(70), px(280));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(ColorEggAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "coloregg".hashCode();
	}
}
