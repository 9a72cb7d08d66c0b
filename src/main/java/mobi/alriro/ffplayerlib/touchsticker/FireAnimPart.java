/*
 * When every(time, 50) passes, onTouch makes one rise call with frames(bmps) rather than a single
 * pick, plus px(110) and px(200). The static bmps array is shared by all instances. It is loaded
 * or recycled only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Flames flicker up from the finger, each showing the flame images in turn.
 */
public class FireAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/fire/img_fire_01.png", "touchanim/fire/img_fire_02.png", "touchanim/fire/img_fire_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public FireAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(FireAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 50)) {
			rise(frames(bmps), x, y, time, px(110), px(200));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(FireAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "fire".hashCode();
	}
}
