/*
 * When every(time, 60) passes, onTouch makes one rise call with pick(bmps) and px(70), px(280).
 * The static bmps array is shared by all instances. It is loaded or recycled only when
 * addCreateObjectRecord or delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Music notes float up from the finger.
 */
public class MusicNoteAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/musicnote/img_musicnote_01.png", "touchanim/musicnote/img_musicnote_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MusicNoteAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MusicNoteAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 60)) {
			rise(pick(bmps), x, y, time, px(70), px(280));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(MusicNoteAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// A fixed string's hash, equal for every instance.
		return "musicnote".hashCode();
	}
}
