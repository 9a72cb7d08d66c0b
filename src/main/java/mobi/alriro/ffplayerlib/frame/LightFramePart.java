/*
 * Draws two flares centred on the top-left and top-right corners, so only a quarter of each one
 * shows. Their alphas follow one sine in opposite phase.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Two light flares in the top corners, pulsing in turn.
 */
public class LightFramePart extends FramePart {
	private final Bitmap[] bmps = loadAssets("frame/light/img_light_01.png", "frame/light/img_light_02.png");

	public LightFramePart(float phoneWidth, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
	}

	@Override
	public void draw(Canvas canvas, long time) {
		float w = canvas.getWidth();
		// wave completes a cycle every 1600 ms. At startTime both alphas are 127; as wave rises,
		// the left flare brightens and the right one fades.
		double wave = Math.sin(2 * Math.PI * (time - startTime) / 1600.0);
		drawCentred(canvas, bmps[0], 0, 0, w * 0.6f, (int) (127 + 128 * wave));
		drawCentred(canvas, bmps[1], w, 0, w * 0.6f, (int) (127 - 128 * wave));
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
