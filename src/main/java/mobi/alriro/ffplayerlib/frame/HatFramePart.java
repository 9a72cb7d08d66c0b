/*
 * Draws one asset image near the top centre; its height moves with a sine of the play time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A party hat at the top centre of the picture, bobbing up and down.
 */
public class HatFramePart extends FramePart {
	private final Bitmap[] bmps = loadAssets("frame/hat/img_hat_01.png");

	public HatFramePart(float phoneWidth, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
	}

	@Override
	public void draw(Canvas canvas, long time) {
		float w = canvas.getWidth();
		float h = canvas.getHeight();
		// bob goes through one cycle every 800 ms. On a 1280-high canvas the centre moves between
		// 179.2 and 204.8, and the image is 0.45 of the width.
		double bob = Math.sin(2 * Math.PI * (time - startTime) / 800.0);
		drawCentred(canvas, bmps[0], w / 2, h * (0.15f + 0.01f * (float) bob), w * 0.45f, 255);
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
