/*
 * When every(time, 120) passes, onTouch makes three burst calls, each with its own pick(bmps) and
 * px(80), px(300). The static bmps array is shared by all instances. It goes to loadBitmaps or
 * recycleBitmaps only when addCreateObjectRecord or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Emoji faces fly out from the finger.
 */
public class EmojisAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/emojis/img_emojis_01.png", "touchanim/emojis/img_emojis_02.png", "touchanim/emojis/img_emojis_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public EmojisAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(EmojisAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 120)) {
			for (int i = 0; i < 3; i++) {
				burst(pick(bmps), x, y, time, px(80), px(300));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(EmojisAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, so all instances of this class hash alike.
		return "emojis".hashCode();
	}
}
