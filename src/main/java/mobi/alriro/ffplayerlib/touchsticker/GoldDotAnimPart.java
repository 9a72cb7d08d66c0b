/*
 * When every(time, 80) passes, onTouch makes three burst calls. Each gets its own pick(bmps) and
 * its own between(15, 35) value, so the first size differs per call, while px(260) is fixed. The
 * static bmps array is shared by all instances and is loaded or recycled only when the
 * create-record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gold dots spread slowly out from the finger and fade.
 */
public class GoldDotAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/golddot/img_golddot_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GoldDotAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GoldDotAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 80)) {
			for (int i = 0; i < 3; i++) {
				burst(pick(bmps), x, y, time, px(between(15, 35)), px(260));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoldDotAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "golddot".hashCode();
	}
}
