/*
 * When every(time, 60) passes, onTouch makes two fall calls. Each gets its own pick(bmps), its own
 * between(-40, 40) offset added to x and its own between(20, 40) value, while y is unchanged. The
 * static bmps array is shared by all instances and is loaded or recycled only when the
 * create-record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gold flakes drift down from around the finger.
 */
public class GoldSnowAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/goldsnow/img_goldsnow_01.png", "touchanim/goldsnow/img_goldsnow_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GoldSnowAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(GoldSnowAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 60)) {
			for (int i = 0; i < 2; i++) {
				fall(pick(bmps), x + px(between(-40, 40)), y, time, px(between(20, 40)));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoldSnowAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "goldsnow".hashCode();
	}
}
