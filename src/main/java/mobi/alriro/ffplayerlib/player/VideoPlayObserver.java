/*
 * Frame receivers; SlideshowPlayer calls update() on each one for every rendered or previewed
 * frame.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface VideoPlayObserver {
	
	public void update();

	void updateFrame(Bitmap nextFrame);

	void updateFrameToYUV(ByteBuffer[] yuvBuff, int width, int height);
}
