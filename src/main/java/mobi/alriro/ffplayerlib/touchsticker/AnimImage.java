/*
 * Holds one spawned image's bitmaps, times, geometry, alpha and rotation, all driven by animators
 * that are never started. draw first seeks every animator to the given time so the properties
 * match it. It then picks a bitmap by time and draws it in the rect made from x, y, showWidth and
 * the first bitmap's aspect, rotated about its centre.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * One image spawned by an animation part. Its times are relative to the part's startTime. The
 * animators are never started: draw seeks them to the image's own play time, and they set x, y,
 * showWidth, alpha or rotation on this object through the setters by name.
 */
public class AnimImage {
	/** With more than one image, the shown one changes every this many ms. */
	private static final long FRAME_TIME = 100;

	/**
	 * Often the part's shared bitmaps; nothing in this class recycles them.
	 */
	private List<Bitmap> images;
	private long startTime;
	private long endTime;
	private float x;
	private float y;
	private float showWidth;
	private float rotation;
	private int alpha = 255;
	private List<ValueAnimator> animators;
	/**
	 * Filtering smooths the bitmap as it is scaled.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw so drawing allocates nothing.
	 */
	private final RectF rect = new RectF();

	public AnimImage(Context context) {
	}

	public void setImages(List<Bitmap> images) {
		this.images = images;
	}

	public List<Bitmap> getImages() {
		return images;
	}

	/**
	 * Width over height of the first image, 1 when there is none, so a height is always
	 * showWidth / getWhScale().
	 */
	public float getWhScale() {
		// A 200 x 100 bitmap gives 2, so showWidth 80 draws 40 high.
		Bitmap bmp = images == null || images.isEmpty() ? null : images.get(0);
		if (bmp == null || bmp.isRecycled() || bmp.getHeight() == 0) {
			return 1f;
		}
		return (float) bmp.getWidth() / bmp.getHeight();
	}

	/** Draws the image as it is playTime ms after its own start. */
	public void draw(Canvas canvas, long playTime) {
		if (animators != null) {
			for (ValueAnimator animator : animators) {
				// Seeking sets the properties before they are read below; without it the image
				// would be drawn in its spawn-time state.
				animator.setCurrentPlayTime(playTime);
			}
		}
		if (images == null || images.isEmpty()) {
			return;
		}
		// With three images, playTime 250 shows index 2 and 350 wraps to index 0.
		Bitmap bmp = images.get((int) (playTime / FRAME_TIME % images.size()));
		// A null or recycled bitmap, or a width still at 0 as at the start of pop, draws nothing.
		if (bmp == null || bmp.isRecycled() || showWidth <= 0) {
			return;
		}
		rect.set(x, y, x + showWidth, y + showWidth / getWhScale());
		paint.setAlpha(alpha);
		canvas.save();
		// The save and restore keep this rotation from reaching other images.
		canvas.rotate(rotation, rect.centerX(), rect.centerY());
		canvas.drawBitmap(bmp, null, rect, paint);
		canvas.restore();
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** Left edge. */
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	/** Top edge. */
	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getShowWidth() {
		return showWidth;
	}

	public void setShowWidth(float showWidth) {
		this.showWidth = showWidth;
	}

	/** Degrees, clockwise about the image centre. */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/** 0 to 255. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public List<ValueAnimator> getAnimators() {
		return animators;
	}

	public void setAnimators(List<ValueAnimator> animators) {
		this.animators = animators;
	}
}
