/*
 * When every(time, 100) passes, onTouch makes five burst calls, each with pick(bmps) and px(50),
 * px(200). The static one-slot bmps array is shared by all instances. It is loaded or recycled
 * only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stars spark out from the finger.
 */
public class StarAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/star/img_star_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public StarAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(StarAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 100)) {
			for (int i = 0; i < 5; i++) {
				burst(pick(bmps), x, y, time, px(50), px(200));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(StarAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "star".hashCode();
	}
}
