/*
 * When every(time, 200) passes, onTouch makes one pop call with pick(bmps) and px(140). The static
 * bmps array is shared by all instances of this class. It goes to loadBitmaps or recycleBitmaps
 * only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Carnations bloom where the finger is and stay a while.
 */
public class MotherFlowerAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/motherflower/img_motherflower_01.png", "touchanim/motherflower/img_motherflower_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MotherFlowerAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MotherFlowerAnimPart.class)) {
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
		if (delCreateObjectRecord(MotherFlowerAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Built from a fixed string, so every instance of this class gives the same hash.
		return "motherflower".hashCode();
	}
}
