/*
 * When every(time, 150) passes, onTouch makes four burst calls, each with its own pick(bmps) and
 * px(70), px(320). The static bmps array is shared by all instances of this class. It goes to
 * loadBitmaps only when addCreateObjectRecord returns true, and to recycleBitmaps only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Ticker tape flies out from the finger in every direction, turning.
 */
public class TickerTapeAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/tickertape/img_tickertape_01.png", "touchanim/tickertape/img_tickertape_02.png", "touchanim/tickertape/img_tickertape_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public TickerTapeAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(TickerTapeAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, 150)) {
			for (int i = 0; i < 4; i++) {
				burst(pick(bmps), x, y, time, px(70), px(320));
			}
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(TickerTapeAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		// Built from a fixed string, so every instance of this class gives the same hash.
		return "tickertape".hashCode();
	}
}
