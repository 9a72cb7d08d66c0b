/*
 * When every(time, 80) passes, onTouch makes one fall call with pick(bmps) and px(60). The static
 * bmps array is shared by all instances. It is loaded or recycled only when addCreateObjectRecord
 * or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Leaves drop from the finger, turning.
 */
public class LeafAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/leaf/img_leaf_01.png", "touchanim/leaf/img_leaf_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public LeafAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(LeafAnimPart.class)) {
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
		if (delCreateObjectRecord(LeafAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "leaf".hashCode();
	}
}
