/*
 * When every(time, 80) passes, onTouch makes one fall call with pick(bmps) and px(50). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hazelnuts drop from the finger.
 */
public class HazelnutAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/hazelnut/img_hazelnut_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public HazelnutAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(HazelnutAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 80)) {
			fall(pick(bmps), x, y, time, px(50));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(HazelnutAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "hazelnut".hashCode();
	}
}
