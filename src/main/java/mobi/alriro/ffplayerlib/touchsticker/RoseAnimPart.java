/*
 * When every(time, 150) passes, onTouch makes one fall call with pick(bmps) and px(90). The static
 * bmps array is shared by all instances. It is loaded or recycled only when addCreateObjectRecord
 * or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Roses drop from the finger, turning as they fall.
 */
public class RoseAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/rose/img_rose_01.png", "touchanim/rose/img_rose_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public RoseAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(RoseAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 150)) {
			fall(pick(bmps), x, y, time, px(90));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(RoseAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "rose".hashCode();
	}
}
