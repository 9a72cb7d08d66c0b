/*
 * When every(time, 100) passes, onTouch makes a single pop call with pick(bmps) and px(120). The
 * static one-slot bmps array is shared by all instances. It is loaded or recycled only when the
 * matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An "18" pops up where the finger is.
 */
public class EighteenAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/eighteen/img_eighteen_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public EighteenAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(EighteenAnimPart.class)) {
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
		if (delCreateObjectRecord(EighteenAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "eighteen".hashCode();
	}
}
