/*
 * Adds nothing to GifFramePart: the constructor passes every argument on, so drawing, looping and
 * release are inherited.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;

/**
 * The animated love frame (frame/gif/15.webp).
 */
public class LoveFramePart extends GifFramePart {

	public LoveFramePart(float phoneWidth, Context context, String framePath, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(phoneWidth, context, framePath, startTime, endTime, canvasWidth, canvasHeight);
	}
}
