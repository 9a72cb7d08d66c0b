/*
 * When every(time, 80) passes, onTouch makes one fall call with pick(bmps) and px(60). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Feathers drop from the finger, turning.
 */
public class FeatherAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/feather/img_feather_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public FeatherAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(FeatherAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 80)) {
			fall(pick(bmps), x, y, time, px(60));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(FeatherAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "feather".hashCode();
	}
}
