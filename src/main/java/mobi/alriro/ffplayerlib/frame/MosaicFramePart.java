/*
 * Pops tiles into a six-column grid that is sized from the canvas, using static bitmaps shared by
 * every instance. They are loaded only when addCreateObjectRecord returns true and recycled only
 * when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Coloured tiles pop up on a grid of six columns over the picture.
 */
public class MosaicFramePart extends AbsTouchAnimPart {
	private static String[] paths = {"frame/mosaic/img_mosaic_01.png", "frame/mosaic/img_mosaic_02.png", "frame/mosaic/img_mosaic_03.png"};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public MosaicFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(MosaicFramePart.class)) {
			loadBitmaps(paths, bmps);
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if (every(time, duration / 40)) {
			float tile = canvasWidth / 6;
			// rows is at least 1, so random.nextInt is never given 0, which it rejects, even on a
			// canvas shorter than one tile.
			int rows = Math.max(1, (int) (canvasHeight / tile));
			// At 720 x 1280, tile is 120 and rows is 10; column 2 and row 4 centre the tile at
			// (300, 540).
			pop(pick(bmps), (random.nextInt(6) + 0.5f) * tile, (random.nextInt(rows) + 0.5f) * tile, time, tile);
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(MosaicFramePart.class)) {
			recycleBitmaps(bmps);
		}
	}

	@Override
	public int hashCode() {
		return "mosaic".hashCode();
	}
}
