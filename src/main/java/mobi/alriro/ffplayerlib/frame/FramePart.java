/*
 * Base for overlays whose look depends only on the play time. contains decides whether a part is
 * active, subclasses draw it, and release frees their images. The static helpers load asset
 * bitmaps through AppContext.context and recycle them. drawCentred scales one bitmap about a
 * centre point, using the shared paint and a reused rectangle.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A path-based frame: an overlay drawn over the video from startTime to endTime as a function of
 * the play time alone. It lays itself out on the canvas it is given (the preview or the export),
 * in fractions of that canvas's width and height.
 */
public abstract class FramePart implements PartInterface {
	protected long startTime;
	protected long endTime;
	/**
	 * Filtering smooths the scaling that drawCentred and the subclasses do. drawCentred changes
	 * the alpha on each call, so the paint keeps the last alpha that was set.
	 */
	protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused by drawCentred so that no rectangle is allocated on each frame.
	 */
	private final RectF rect = new RectF();

	public FramePart(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/** Draws the frame as it is at the absolute play time time. */
	public abstract void draw(Canvas canvas, long time);

	@Override
	public boolean contains(long time) {
		// Both ends are inclusive, so a part is drawn at exactly startTime and at exactly endTime.
		return startTime <= time && time <= endTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** Frees what the part holds; it is not drawn afterwards. */
	public void release() {
	}

	/** Loads asset images through the application's context, for parts that get none. */
	protected static Bitmap[] loadAssets(String... paths) {
		Bitmap[] bmps = new Bitmap[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// AppContext.context must already be set, because subclasses call this from their
			// field initialisers.
			bmps[i] = BitmapUtil.getImageFromAssetsFile(AppContext.context.getResources(), paths[i]);
		}
		return bmps;
	}

	protected static void recycle(Bitmap[] bmps) {
		for (Bitmap bmp : bmps) {
			// Null and already recycled entries are skipped, so calling this twice does no harm.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	/** Draws bmp width wide, centred on (x, y), at alpha; skips a missing or recycled bitmap. */
	protected void drawCentred(Canvas canvas, Bitmap bmp, float x, float y, float width, int alpha) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		// The height keeps the aspect ratio. A 200 x 100 image drawn 300 wide is 150 high, so rect
		// runs from x-150 to x+150 and from y-75 to y+75.
		float height = width * bmp.getHeight() / bmp.getWidth();
		rect.set(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
		paint.setAlpha(alpha);
		canvas.drawBitmap(bmp, null, rect, paint);
	}
}
