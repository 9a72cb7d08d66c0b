/*
 * Adds nothing to GifFramePart: every argument goes straight to its constructor, so drawing,
 * looping and release are inherited.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;

/**
 * The animated drop frames (frame/gif/12.webp and 13.webp).
 */
public class DropGifFramePart extends GifFramePart {

	public DropGifFramePart(float phoneWidth, Context context, String framePath, long startTime, long endTime, int canvasWidth, int canvasHeight) {
		super(phoneWidth, context, framePath, startTime, endTime, canvasWidth, canvasHeight);
	}
}
