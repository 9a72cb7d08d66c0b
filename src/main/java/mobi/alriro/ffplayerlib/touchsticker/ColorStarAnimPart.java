/*
 * When every(time, 100) passes, onTouch makes five burst calls, each with its own pick(bmps) and
 * px(50), px(220). The static bmps array is shared by all instances. It is handed to loadBitmaps
 * or recycleBitmaps only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stars of several colours spark out from the finger.
 */
public class ColorStarAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/colorstar/img_colorstar_01.png", "touchanim/colorstar/img_colorstar_02.png", "touchanim/colorstar/img_colorstar_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public ColorStarAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(ColorStarAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 100)) {
			for (int i = 0; i < 5; i++) {
				burst(pick(bmps), x, y, time, px(50), px(220));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(ColorStarAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, so all instances of this class hash alike.
		return "colorstar".hashCode();
	}
}
