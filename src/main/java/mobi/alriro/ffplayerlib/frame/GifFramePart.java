/*
 * Plays an animated asset by decoding frames on demand into one reusable bitmap. draw works out
 * which frame the play time falls on, decodes it only if it differs from the last one, and
 * stretches it over the canvas. draw and release are synchronized, and release nulls holder, so
 * any later draw does nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.rastermill.FrameSequenceHolder;

/**
 * An animated WebP asset played in a loop and stretched over the whole picture.
 */
public class GifFramePart extends FramePart {
	private FrameSequenceHolder holder;
	private Bitmap frameBmp;
	private final long frameTime;
	private int frameIndex = -1;
	private final Rect dst = new Rect();

	public GifFramePart(float phoneWidth, Context context, String framePath, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
		holder = new FrameSequenceHolder(context, framePath);
		holder.createFrameSequence();
		// A still picture has no delay; it is then shown as one frame every 100 ms.
		long wait = Math.round(holder.getWaitGifFrameTime());
		frameTime = wait > 0 ? wait : 100;
		frameBmp = Bitmap.createBitmap(holder.getWidth(), holder.getHeight(), Bitmap.Config.ARGB_8888);
	}

	@Override
	public synchronized void draw(Canvas canvas, long time) {
		if (holder == null) {
			return;
		}
		// The index loops. With frameTime 100 and 5 frames, 1234 ms after startTime gives 1234 /
		// 100 = 12, and 12 % 5 = 2.
		int index = (int) ((time - startTime) / frameTime % holder.getFrameCount());
		// No decoding happens while the play time stays within the same frame.
		if (index != frameIndex) {
			holder.getFrame(frameBmp, index, frameIndex);
			frameIndex = index;
		}
		dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(frameBmp, null, dst, paint);
	}

	@Override
	public synchronized void release() {
		if (holder != null) {
			holder.release();
			holder = null;
			frameBmp.recycle();
		}
	}
}
