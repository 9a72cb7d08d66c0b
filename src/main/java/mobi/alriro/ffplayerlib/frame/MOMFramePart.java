/*
 * Draws one asset image at the bottom centre with a width that pulses over time. It loads the
 * image through the Context it is given rather than through AppContext.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A "MOM" badge at the bottom centre of the picture, beating like a heart.
 */
public class MOMFramePart extends FramePart {
	private final Bitmap[] bmps = new Bitmap[1];

	public MOMFramePart(float phoneWidth, Context context, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(startTime, endTime);
		bmps[0] = BitmapUtil.getImageFromAssetsFile(context.getResources(), "frame/mom/img_mom_01.png");
	}

	@Override
	public void draw(Canvas canvas, long time) {
		float w = canvas.getWidth();
		// abs(sin) peaks every 700 ms; on a 720-wide canvas the width swings from 360 (0.5) to 396
		// (0.55).
		float beat = (float) Math.abs(Math.sin(Math.PI * (time - startTime) / 700.0));
		drawCentred(canvas, bmps[0], w / 2, canvas.getHeight() * 0.85f, w * (0.5f + 0.05f * beat), 255);
	}

	@Override
	public void release() {
		recycle(bmps);
	}
}
