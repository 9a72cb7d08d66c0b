/*
 * Drops snowflakes across the whole width on touch through AbsTouchAnimPart's fall. Both flake
 * images sit in a static array shared by all instances, loaded by the first instance made and
 * recycled when the last is released.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Snowflakes drift down from above the top edge across the whole width.
 */
public class SnowFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/snow/img_snow_01.png", "frame/snow/img_snow_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public SnowFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(SnowFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, duration / 40)) {
			// At most about 40 flakes per duration. Each starts at a random x, px(40) above the
			// top, with a random width of 20 to 50 reference pixels, whatever the touch point.
			fall(pick(bmps), between(0, canvasWidth), -px(40), time, px(between(20, 50)));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(SnowFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "snow".hashCode();
	}
}
