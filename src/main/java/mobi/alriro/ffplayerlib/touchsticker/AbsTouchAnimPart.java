/*
 * Base for effects that turn touches into short image animations and replay them at any play time.
 * A subclass's onTouch throttles itself with every and calls a spawn helper (rise, fall, burst,
 * pop, cross). The helper builds an AnimImage through addImage and attaches unstarted animators
 * through move, fade and spin. onDraw then seeks and draws every image whose life covers the time.
 * setDuration and the canvas setters must run before touches, because each image lives for
 * duration and every size goes through px.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A touch animation or class-based frame: onTouch spawns AnimImages, onDraw draws those alive at a
 * play time. Times passed in are absolute play times; AnimImage times are relative to startTime.
 * Sizes are laid out on the preview canvas (canvasWidth x canvasHeight) and scaled to whatever
 * canvas onDraw gets, so an export matches the preview. Subclasses share their bitmaps in static
 * arrays, loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true.
 */
public abstract class AbsTouchAnimPart implements PartInterface {
	/** The canvas width that relative sizes are given for. */
	private static final float REFERENCE_WIDTH = 720f;
	/**
	 * Live instance count per subclass, read and written only inside the two synchronized static
	 * methods.
	 */
	private static final Map<Class<?>, Integer> createObjectRecord = new HashMap<>();

	protected static final TimeInterpolator LINEAR = new LinearInterpolator();
	protected static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
	protected static final TimeInterpolator ACCELERATE = new AccelerateInterpolator();
	protected static final TimeInterpolator OVERSHOOT = new OvershootInterpolator();
	/** Stays near the start for most of the time and changes at the end. */
	protected static final TimeInterpolator LATE = new AccelerateInterpolator(3f);

	protected Context context;
	protected long startTime;
	protected long endTime;
	/**
	 * The life of every spawned image, and in several subclasses the base of the spawn gap. It is
	 * 0 until setDuration, which gives images a zero-length life.
	 */
	protected long duration;
	protected Random random = new Random();
	/**
	 * 0 until set; while it is 0, onDraw skips scaling and px turns every positive length into 1.
	 */
	protected float canvasWidth;
	protected float canvasHeight;
	/**
	 * Grows with each spawn and is emptied only by release.
	 */
	protected List<AnimImage> animImages = new ArrayList<>();
	/**
	 * Makes onRelease run once, so one instance never lowers its class count twice.
	 */
	private boolean released;
	private boolean spawned;
	private long lastSpawnTime;

	public AbsTouchAnimPart(Context context, long startTime) {
		this.context = context;
		this.startTime = startTime;
		// With endTime equal to startTime, the part spans one instant until setDuration or
		// setEndTime widens it.
		this.endTime = startTime;
	}

	/** Counts a live instance of c; true when it is the first, so its bitmaps must be loaded. */
	protected static synchronized boolean addCreateObjectRecord(Class<?> c) {
		Integer count = createObjectRecord.get(c);
		// For the first instance there is no entry, so the count becomes 1 and this returns true;
		// the second gets 2 and false.
		int n = count == null ? 1 : count + 1;
		createObjectRecord.put(c, n);
		return n == 1;
	}

	/** Uncounts an instance of c; true when it was the last, so its bitmaps must be recycled. */
	protected static synchronized boolean delCreateObjectRecord(Class<?> c) {
		Integer count = createObjectRecord.get(c);
		// A del without a matching add returns false and leaves the count untouched.
		if (count == null || count <= 0) {
			return false;
		}
		createObjectRecord.put(c, count - 1);
		// The entry drops to 0 but stays in the map, so a later add counts 1 again and reloads the
		// bitmaps.
		return count == 1;
	}

	/** Spawns images for a touch at (x, y) on the preview canvas at play time time. */
	public abstract void onTouch(float x, float y, long time);

	/** Frees the class's shared bitmaps through delCreateObjectRecord. */
	public abstract void onRelease();

	/** Calls onRelease once and drops the images; the shared bitmaps are the class's to free. */
	public void release() {
		if (!released) {
			released = true;
			onRelease();
		}
		// Later calls skip onRelease but still clear the images.
		animImages.clear();
	}

	public void onDraw(Canvas canvas, long time) {
		long playTime = time - startTime;
		canvas.save();
		// Skipping at 0 avoids dividing by zero. A 720 preview drawn on a 1080 export canvas gives
		// scale 1.5, so an image 90 wide at x 100 lands 135 wide at x 150.
		if (canvasWidth > 0) {
			float scale = canvas.getWidth() / canvasWidth;
			canvas.scale(scale, scale);
		}
		for (AnimImage image : animImages) {
			// Both ends are inclusive, so an image shows at its exact start and end times.
			if (image.getStartTime() <= playTime && playTime <= image.getEndTime()) {
				image.draw(canvas, playTime - image.getStartTime());
			}
		}
		canvas.restore();
	}

	/** Converts a length given for a 720 wide canvas to this canvas; at least 1 for v > 0. */
	protected int getIValueFromRelative(float v) {
		// With canvasWidth 360, 90 becomes 45, while 0.8 rounds to 0 and is raised to 1. Negative
		// lengths such as -40 give -20 and are not clamped.
		int value = Math.round(v * canvasWidth / REFERENCE_WIDTH);
		return v > 0 && value < 1 ? 1 : value;
	}

	protected float px(float v) {
		return getIValueFromRelative(v);
	}

	public void setDuration(long duration) {
		this.duration = duration;
		// Never shortens the end: start 1000 with endTime 5000 and duration 2000 keeps 5000.
		endTime = Math.max(endTime, startTime + duration);
	}

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	/** The set end, or later while a spawned image still plays. */
	@Override
	public long getEndTime() {
		long end = endTime;
		for (AnimImage image : animImages) {
			// Image ends are relative, so startTime is added: start 1000 and an image ending at
			// 3500 give 4500.
			end = Math.max(end, startTime + image.getEndTime());
		}
		return end;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public boolean contains(long time) {
		return startTime <= time && time <= getEndTime();
	}

	// Helpers shared by the parts.

	protected void loadBitmaps(String[] paths, Bitmap[] bmps) {
		for (int i = 0; i < paths.length; i++) {
			// Uses this instance's resources to fill the static array passed in, so every instance
			// of the class sees the result.
			bmps[i] = BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[i]);
		}
	}

	protected static void recycleBitmaps(Bitmap[] bmps) {
		for (int i = 0; i < bmps.length; i++) {
			if (bmps[i] != null && !bmps[i].isRecycled()) {
				bmps[i].recycle();
			}
			// Slots are nulled but the array keeps its length, so pick still works and AnimImage
			// skips the null bitmaps.
			bmps[i] = null;
		}
	}

	/** True on the first call and then whenever more than gap ms of play time have passed. */
	protected boolean every(long time, long gap) {
		// lastSpawnTime moves only when this returns true, so the gap counts from the last spawn.
		// With gap 90, calls at 0, 50 and 91 give true, false, true. Math.abs makes a jump back in
		// time count too.
		if (spawned && Math.abs(time - lastSpawnTime) <= gap) {
			return false;
		}
		spawned = true;
		lastSpawnTime = time;
		return true;
	}

	/** One of bmps, at random. */
	protected List<Bitmap> pick(Bitmap[] bmps) {
		// Wrapped in a one-element list, so the image never changes during its life. bmps must not
		// be empty, or nextInt throws IllegalArgumentException.
		return Collections.singletonList(bmps[random.nextInt(bmps.length)]);
	}

	/** All of bmps, shown in turn. */
	protected static List<Bitmap> frames(Bitmap[] bmps) {
		// A copy of the whole array, so AnimImage cycles through it every FRAME_TIME.
		return new ArrayList<>(Arrays.asList(bmps));
	}

	/** A random value in [from, to). */
	protected float between(float from, float to) {
		return from + random.nextFloat() * (to - from);
	}

	/** Adds an image centred on (x, y), width wide, shown for duration from play time time. */
	protected AnimImage addImage(List<Bitmap> images, float x, float y, long time, float width) {
		AnimImage image = new AnimImage(context);
		image.setImages(images);
		// Both times are stored relative to startTime and the life is always duration, so duration
		// must be set before spawning.
		image.setStartTime(time - startTime);
		image.setEndTime(time - startTime + duration);
		image.setShowWidth(width);
		image.setX(x - width / 2);
		// Turns the centre into the top-left corner: width 90 on a 90 x 120 bitmap gives whScale
		// 0.75 and height 120, so the top sits 60 above y.
		image.setY(y - width / image.getWhScale() / 2);
		image.setAnimators(new ArrayList<ValueAnimator>());
		animImages.add(image);
		return image;
	}

	private void animate(AnimImage image, ValueAnimator animator, TimeInterpolator interpolator) {
		// The animator spans exactly the image's life, so seeking from 0 to that life sweeps it
		// from its start value to its end value.
		animator.setDuration(image.getEndTime() - image.getStartTime());
		animator.setInterpolator(interpolator);
		image.getAnimators().add(animator);
	}

	/** Moves the image's centre to (x, y) and its width to width over its life. */
	protected void move(AnimImage image, float x, float y, float width, TimeInterpolator interpolator) {
		float w = image.getShowWidth();
		float ratio = image.getWhScale();
		float cx = image.getX() + w / 2;
		float cy = image.getY() + w / ratio / 2;
		// x, y and width share one interpolator, so the centre moves in a straight line to its
		// target even while the width changes. The height target uses the ratio of the first
		// image.
		animate(image, ObjectAnimator.ofFloat(image, "x", cx - w / 2, x - width / 2), interpolator);
		animate(image, ObjectAnimator.ofFloat(image, "y", cy - w / ratio / 2, y - width / ratio / 2), interpolator);
		animate(image, ObjectAnimator.ofFloat(image, "showWidth", w, width), interpolator);
	}

	protected void fade(AnimImage image, int from, int to, TimeInterpolator interpolator) {
		// Alpha is an int property, so ofInt matches setAlpha(int).
		animate(image, ObjectAnimator.ofInt(image, "alpha", from, to), interpolator);
	}

	protected void spin(AnimImage image, float degrees) {
		animate(image, ObjectAnimator.ofFloat(image, "rotation", 0, degrees), LINEAR);
	}

	/** Floats up by distance from (x, y), drifting sideways, growing a little and fading out. */
	protected AnimImage rise(List<Bitmap> images, float x, float y, long time, float width, float distance) {
		AnimImage image = addImage(images, x, y, time, width);
		// With distance 420 the image drifts up to 105 either way while rising 420, and ends at
		// 1.2 times its width.
		move(image, x + between(-distance, distance) / 4, y - distance, width * 1.2f, DECELERATE);
		fade(image, 255, 0, ACCELERATE);
		return image;
	}

	/** Falls from (x, y) past the bottom edge, swaying and turning. */
	protected AnimImage fall(List<Bitmap> images, float x, float y, long time, float width) {
		AnimImage image = addImage(images, x, y, time, width);
		// Ends a full width below the bottom edge and up to one width to either side.
		move(image, x + between(-width, width), canvasHeight + width, width, LINEAR);
		spin(image, between(-180, 180));
		return image;
	}

	/** Flies from (x, y) by distance in a random direction, shrinking and fading out. */
	protected AnimImage burst(List<Bitmap> images, float x, float y, long time, float width, float distance) {
		// The direction is uniform over the circle; y grows downward, so a positive sine sends the
		// image down.
		double angle = random.nextDouble() * 2 * Math.PI;
		AnimImage image = addImage(images, x, y, time, width);
		move(image, x + (float) Math.cos(angle) * distance, y + (float) Math.sin(angle) * distance, width / 2, DECELERATE);
		fade(image, 255, 0, ACCELERATE);
		spin(image, between(-90, 90));
		return image;
	}

	/** Grows from nothing to width at (x, y), stays, and fades out at the end of its life. */
	protected AnimImage pop(List<Bitmap> images, float x, float y, long time, float width) {
		// Starts at width 0, which AnimImage.draw skips, so the image first shows once its width
		// grows; OVERSHOOT briefly pushes it past width.
		AnimImage image = addImage(images, x, y, time, 0);
		move(image, x, y, width, OVERSHOOT);
		// LATE keeps the image nearly opaque until close to the end.
		fade(image, 255, 0, LATE);
		return image;
	}

	/** Crosses the canvas at height y, from left to right or the other way. */
	protected AnimImage cross(List<Bitmap> images, float y, long time, float width, boolean toRight) {
		// The centre starts one width beyond the edge, so the image begins fully off the canvas,
		// and it ends one width beyond the other edge.
		float left = -width;
		float right = canvasWidth + width;
		AnimImage image = addImage(images, toRight ? left : right, y, time, width);
		move(image, toRight ? right : left, y, width, LINEAR);
		return image;
	}
}
