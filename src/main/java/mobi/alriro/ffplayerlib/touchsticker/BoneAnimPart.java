/*
 * Throws bones out from the touch point through AbsTouchAnimPart's burst. The image sits in a
 * static array shared by all instances, loaded by the first instance made and recycled by the last
 * released.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bones fly out from the finger.
 */
public class BoneAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/bone/img_bone_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public BoneAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(BoneAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 120)) {
			// Three bones per spawn, at most every 120 ms, each in its own random direction.
			for (int i = 0; i < 3; i++) {
				burst(pick(bmps), x, y, time, px(80), px(220));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(BoneAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "bone".hashCode();
	}
}
