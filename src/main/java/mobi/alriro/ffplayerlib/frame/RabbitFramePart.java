/*
 * Draws a hopping rabbit over the picture from every image in one asset folder. The constructor
 * lists and loads the images, draw derives a frame and a position from the time since startTime,
 * and release recycles them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * A rabbit hopping from left to right along the bottom of the picture, its images taken in turn
 * from the asset folder framePath.
 */
public class RabbitFramePart extends FramePart {
	private Bitmap[] bmps = new Bitmap[0];

	public RabbitFramePart(float phoneWidth, long startTime, long endTime, int canvasWidth, int canvasHeight, String framePath) {
		super(startTime, endTime);
		try {
			String[] names = AppContext.context.getAssets().list(framePath);
			for (int i = 0; i < names.length; i++) {
				// The listing gives names relative to framePath, so each one is turned into a full
				// asset path here.
				names[i] = framePath + "/" + names[i];
			}
			bmps = loadAssets(names);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(Canvas canvas, long time) {
		// A failed or empty listing leaves this array empty, and then nothing is drawn.
		if (bmps.length == 0) {
			return;
		}
		float w = canvas.getWidth();
		float size = w * 0.25f;
		long t = time - startTime;
		// It crosses in 4000 ms with a hop every 500 ms.
		float x = t % 4000 / 4000f * (w + size) - size / 2;
		float hop = (float) Math.abs(Math.sin(Math.PI * t / 500.0));
		// The frame changes every 150 ms. The y handed to drawCentred is 0.6 sizes above the
		// bottom between hops and 1.1 sizes at the top of a hop, 250 ms after each takeoff.
		drawCentred(canvas, bmps[(int) (t / 150 % bmps.length)], x, canvas.getHeight() - size * (0.6f + 0.5f * hop), size, 255);
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
