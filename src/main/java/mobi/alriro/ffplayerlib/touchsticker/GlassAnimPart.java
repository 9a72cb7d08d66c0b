/*
 * When every(time, 150) passes, onTouch makes one pop call with pick(bmps) and px(160). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sunglasses pop up where the finger is.
 */
public class GlassAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/glass/img_glass_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GlassAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GlassAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 150)) {
			pop(pick(bmps), x, y, time, px(160));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GlassAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "glass".hashCode();
	}
}
