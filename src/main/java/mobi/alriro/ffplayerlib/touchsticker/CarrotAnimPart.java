/*
 * Drops carrots from the touch point through AbsTouchAnimPart's fall, which sways and spins them
 * past the bottom edge. One static image array is shared by all instances, loaded by the first and
 * recycled by the last.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Carrots drop from the finger, turning.
 */
public class CarrotAnimPart extends AbsTouchAnimPart {
	private static String[] paths = {"touchanim/carrot/img_carrot_01.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public CarrotAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(CarrotAnimPart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// At most one every 100 ms, 80 reference pixels wide.
		if (every(time, 100)) {
			fall(pick(bmps), x, y, time, px(80));
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(CarrotAnimPart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "carrot".hashCode();
	}
}
