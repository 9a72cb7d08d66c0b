/*
 * When every(time, 30) passes, onTouch makes one rise call with pick(bmps) and px(50), px(150).
 * This is the shortest interval among these parts. The static one-slot bmps array is loaded or
 * recycled only when the create-record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Small red hearts float up from the finger.
 */
public class RedHeartAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/redheart/img_redheart_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public RedHeartAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(RedHeartAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 30)) {
			rise(pick(bmps), x, y, time, px(50), px(150));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(RedHeartAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "redheart".hashCode();
	}
}
