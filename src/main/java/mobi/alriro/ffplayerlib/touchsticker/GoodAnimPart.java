/*
 * When every(time, 100) passes, onTouch makes one pop call with pick(bmps) and px(120). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A thumbs-up pops up where the finger is.
 */
public class GoodAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/good/img_good_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GoodAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GoodAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 100)) {
			pop(pick(bmps), x, y, time, px(120));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoodAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "good".hashCode();
	}
}
