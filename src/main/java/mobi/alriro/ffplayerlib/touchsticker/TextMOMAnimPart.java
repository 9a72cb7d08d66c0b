/*
 * When every(time, 200) passes, onTouch makes one pop call with pick(bmps) and px(200). The static
 * one-slot bmps array is shared by all instances. It is loaded or recycled only when the matching
 * create-record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The word MOM pops up where the finger is.
 */
public class TextMOMAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/textmom/img_textmom_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public TextMOMAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(TextMOMAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 200)) {
			pop(pick(bmps), x, y, time, px(200));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(TextMOMAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "textmom".hashCode();
	}
}
