/*
 * When every(time, 150) passes, onTouch makes three burst calls, each with its own pick(bmps) and
 * px(90), px(300). The static bmps array is shared by all instances. It is loaded or recycled only
 * when addCreateObjectRecord or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gift boxes fly out from the finger.
 */
public class GiftAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/gift/img_gift_01.png", "touchanim/gift/img_gift_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GiftAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GiftAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 150)) {
			for (int i = 0; i < 3; i++) {
				burst(pick(bmps), x, y, time, px(90), px(300));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GiftAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "gift".hashCode();
	}
}
