/*
 * Spawns bubbles rising from the touch point through AbsTouchAnimPart's rise. The image sits in a
 * static array shared by all instances, loaded by the first and recycled by the last.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bubbles of different sizes float up from the finger.
 */
public class BubbleAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/bubble/img_bubble_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public BubbleAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(BubbleAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 80)) {
			// The width is drawn from 40 to 90 reference pixels before px scales it, so bubbles
			// differ in size; at most one appears per 80 ms.
			rise(pick(bmps), x, y, time, px(between(40, 90)), px(300));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(BubbleAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "bubble".hashCode();
	}
}
