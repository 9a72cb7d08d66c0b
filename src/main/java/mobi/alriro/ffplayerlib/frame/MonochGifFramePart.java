/*
 * Draws the inherited looping animation in grey.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The animated monochrome frame (frame/gif/11.webp), drawn in grey.
 */
public class MonochGifFramePart extends GifFramePart {

	public MonochGifFramePart(float phoneWidth, Context context, String framePath, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(phoneWidth, context, framePath, startTime, endTime, canvasWidth, canvasHeight);
		ColorMatrix grey = new ColorMatrix();
		// Saturation 0 turns every colour into its grey. The filter is set on the inherited paint,
		// so every frame GifFramePart draws is greyed.
		grey.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(grey));
	}
}
