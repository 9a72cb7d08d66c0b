/*
 * When every(time, 50) passes, onTouch makes one rise call with frames(bmps) rather than a single
 * pick, plus px(110) and px(200). The static bmps array is shared by all instances of this class.
 * It goes to loadBitmaps or recycleBitmaps only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Purple flames flicker up from the finger, each showing the flame images in turn.
 */
public class PurpleFireAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/purplefire/img_purplefire_01.png", "touchanim/purplefire/img_purplefire_02.png", "touchanim/purplefire/img_purplefire_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public PurpleFireAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PurpleFireAnimPart.class)) {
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
		if (delCreateObjectRecord(PurpleFireAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Built from a fixed string, so every instance of this class gives the same hash.
		return "purplefire".hashCode();
	}
}
