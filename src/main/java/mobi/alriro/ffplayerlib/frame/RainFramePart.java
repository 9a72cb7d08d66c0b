/*
 * Draws DROPS rain streaks from one asset, each placed and timed from its index alone, so the
 * picture depends only on the time since startTime and needs no stored state.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Rain streaks falling over the whole picture, each in its own column, speed and phase.
 */
public class RainFramePart extends FramePart {
	private static final int DROPS = 30;
	private final Bitmap[] bmps = loadAssets("frame/rain/img_rain_01.png");

	public RainFramePart(float phoneWidth, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
	}

	@Override
	public void draw(Canvas canvas, long time) {
		float w = canvas.getWidth();
		float h = canvas.getHeight();
		long t = time - startTime;
		for (int i = 0; i < DROPS; i++) {
			// A drop crosses the picture in 600 to 1000 ms.
			float period = 600 + i % 5 * 100;
			// Drop 0 takes 600 ms and drop 4 takes 1000 ms. The 137 ms offset per index staggers
			// their phases.
			float fraction = (t + i * 137) % period / period;
			// The column is the fractional part of i times 0.618, so drop 1 sits at 0.618 w and
			// drop 2 at 0.236 w. y runs from 0.1 h above the top to 0.1 h below the bottom.
			drawCentred(canvas, bmps[0], i * 0.618f % 1 * w, fraction * h * 1.2f - h * 0.1f, w * 0.02f, 200);
		}
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
