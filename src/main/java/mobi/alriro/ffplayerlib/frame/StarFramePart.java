/*
 * Draws STARS copies of one star asset. Each star's position is fixed by its index, and its alpha
 * pulses with the time since startTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stars twinkling at fixed places over the picture, each pulsing in its own phase.
 */
public class StarFramePart extends FramePart {
	private static final int STARS = 12;
	private final Bitmap[] bmps = loadAssets("frame/star/img_star_01.png");

	public StarFramePart(float phoneWidth, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
	}

	@Override
	public void draw(Canvas canvas, long time) {
		float w = canvas.getWidth();
		float h = canvas.getHeight();
		long t = time - startTime;
		for (int i = 0; i < STARS; i++) {
			// The cycle lasts 1200 ms, and star i runs i/12 of a cycle ahead, so the phases are
			// spread evenly.
			double wave = Math.sin(2 * Math.PI * (t / 1200.0 + (double) i / STARS));
			// Star 1 sits at (0.668 w, 0.432 h) and star 2 at (0.386 w, 0.814 h), and every
			// position stays within 0.05 to 0.95. Alpha peaks at 255 when the wave is 1.
			drawCentred(canvas, bmps[0], (0.05f + i * 0.618f % 0.9f) * w, (0.05f + i * 0.382f % 0.9f) * h,
					w * 0.06f, (int) (127 + 128 * wave));
		}
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
