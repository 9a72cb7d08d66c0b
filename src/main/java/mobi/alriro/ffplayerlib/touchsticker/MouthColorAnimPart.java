/*
 * When every(time, 120) passes, onTouch makes one pop call with pick(bmps) over three images and
 * px(110). The static bmps array is shared by all instances of this class. It goes to loadBitmaps
 * or recycleBitmaps only when the matching create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Kisses in several colours pop up where the finger is.
 */
public class MouthColorAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/mouthcolor/img_mouthcolor_01.png", "touchanim/mouthcolor/img_mouthcolor_02.png", "touchanim/mouthcolor/img_mouthcolor_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MouthColorAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MouthColorAnimPart.class)) {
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
		if (delCreateObjectRecord(MouthColorAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Built from a fixed string, so every instance of this class gives the same hash.
		return "mouthcolor".hashCode();
	}
}
