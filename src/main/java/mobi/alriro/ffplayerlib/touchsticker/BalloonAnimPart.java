/*
 * Spawns balloons that float up from the touch point through AbsTouchAnimPart's rise. The two
 * images sit in a static array shared by all instances, loaded by the first instance made and
 * recycled when the last is released.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Balloons float up from the finger.
 */
public class BalloonAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/balloon/img_balloon_01.png", "touchanim/balloon/img_balloon_02.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public BalloonAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(BalloonAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// At most one every 90 ms. On a 720 canvas each balloon is 90 wide and rises 420, drifting
		// up to 105 sideways.
		if (every(time, 90)) {
			rise(pick(bmps), x, y, time, px(90), px(420));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(BalloonAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "balloon".hashCode();
	}
}
