/*
 * Overrides the PixelBuffer conversion step to read the current GL framebuffer as 16-bit RGB 5-6-5
 * pixels and copy them into an RGB_565 Bitmap.
 */
package mobi.alriro.ffplayerlib.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.util.PixelBuffer;

public class RGB565PixelBuffer extends PixelBuffer {
    public RGB565PixelBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected void convertToBitmap() {
        // Each pixel takes 2 bytes, so a 100x50 read needs 10000 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[mWidth * mHeight * 2]);
        buffer.position(0);
        try {
            GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        } catch (Exception e) {
            System.out.print(e.getMessage());
            mBitmap = null;
        } catch (Throwable e) {
            System.out.print(e.getMessage());
            mBitmap = null;
        }
        // If creating or filling the bitmap throws, mBitmap is left null.
        try {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            mBitmap.copyPixelsFromBuffer(buffer);
        } catch (Throwable e) {
            mBitmap = null;
        }
        buffer.clear();
    }
}
