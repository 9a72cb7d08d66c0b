/*
 * When every(time, 200) passes, onTouch makes one pop call with pick(bmps) and px(140). This is
 * the longest interval among the pop parts. The static bmps array is shared by all instances and
 * is loaded or recycled only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Flowers bloom where the finger is and stay a while.
 */
public class FlowerAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/flower/img_flower_01.png", "touchanim/flower/img_flower_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public FlowerAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(FlowerAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 200)) {
			pop(pick(bmps), x, y, time, px(140));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(FlowerAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "flower".hashCode();
	}
}
