/*
 * Spawns flames rising from the touch point through AbsTouchAnimPart's rise, each cycling through
 * all three images. The images sit in a static array shared by every instance, loaded by the first
 * and recycled by the last.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blue flames flicker up from the finger, each showing the flame images in turn.
 */
public class BlueFireAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/bluefire/img_bluefire_01.png", "touchanim/bluefire/img_bluefire_02.png", "touchanim/bluefire/img_bluefire_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public BlueFireAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(BlueFireAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// At most one every 50 ms. frames gives every flame all three images, changing every 100
		// ms.
		if (every(time, 50)) {
			rise(frames(bmps), x, y, time, px(110), px(200));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(BlueFireAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "bluefire".hashCode();
	}
}
