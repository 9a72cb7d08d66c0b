/*
 * When every(time, 120) passes, onTouch makes one pop call with pick(bmps) and px(110). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Kisses pop up where the finger is.
 */
public class MouthAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/mouth/img_mouth_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MouthAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MouthAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 120)) {
			pop(pick(bmps), x, y, time, px(110));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(MouthAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "mouth".hashCode();
	}
}
