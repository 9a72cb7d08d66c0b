/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose served package needs
 * Android-only native code. The GIF is decoded for real by the served pure-Java decoder of
 * com.github.bumptech.glide:gifdecoder (Android's own decoders give only a GIF's first frame).
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** An animated GIF read from the assets. */
public class GifDrawable extends Drawable {
    private StandardGifDecoder decoder;
    private int duration;
    /** Index of the frame the decoder composed last, -1 for none. */
    private int decodedIndex = -1;

    public GifDrawable(AssetManager assets, String assetPath) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = assets.open(assetPath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        decoder = new StandardGifDecoder(new NewBitmapProvider());
        // The decoder counts delays under 20 ms (0 included) as 100 ms, as browsers do.
        if (decoder.read(bytes.toByteArray()) != GifDecoder.STATUS_OK || decoder.getFrameCount() < 1) {
            throw new IOException("Not a readable GIF: " + assetPath);
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            duration += decoder.getDelay(i);
        }
    }

    /** Length of one loop in ms. */
    public int getDuration() {
        return duration;
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /**
     * A new bitmap of the given frame, owned by the caller. Frames build on the ones before
     * them, so going back starts again from the first.
     */
    public synchronized Bitmap seekToFrameAndGet(int index) {
        if (index <= decodedIndex) {
            decoder.resetFrameIndex();
            decodedIndex = -1;
        }
        Bitmap frame = null;
        while (decodedIndex < index) {
            if (frame != null) {
                frame.recycle();
            }
            decoder.advance();
            frame = decoder.getNextFrame();
            decodedIndex++;
        }
        return frame;
    }

    public boolean isRecycled() {
        return decoder == null;
    }

    public synchronized void recycle() {
        if (decoder != null) {
            decoder.clear();
            decoder = null;
        }
    }

    /** The animation is not played by this drawable: callers draw the frames they seek to. */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Alpha is ignored here, unlike the library, which applies it when drawing frames.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * The colour filter is ignored here, whereas the library applies it to the frames it draws.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Gives the decoder a new bitmap for every frame. */
    private static class NewBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
