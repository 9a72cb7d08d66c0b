/*
 * When every(time, 100) passes, onTouch makes one fall call with pick(bmps) and px(60). The static
 * bmps array is shared by all instances. It is loaded or recycled only when addCreateObjectRecord
 * or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Petals drop from the finger, swaying and turning.
 */
public class PetalAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/petal/img_petal_01.png", "touchanim/petal/img_petal_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public PetalAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PetalAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 100)) {
			fall(pick(bmps), x, y, time, px(60));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PetalAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "petal".hashCode();
	}
}
