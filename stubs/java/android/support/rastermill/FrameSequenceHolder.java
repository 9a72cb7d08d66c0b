/*
 * Stand-in for the app's animated-WebP holder (android.support.rastermill), which no registry
 * serves and whose frame decoder is native. The RIFF container is read here in Java (canvas size,
 * frames, delays); each frame's picture is decoded by Android's BitmapFactory. Where animation
 * frames can't be had, the picture is a one-frame sequence; a missing asset is one blank 1x1 frame.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The frames of an animated WebP asset, drawn into caller-owned bitmaps. */
public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private byte[] data;
    private final List<Frame> frames = new ArrayList<>();
    private int width = 1;
    private int height = 1;
    private double waitGifFrameTime;

    private static class Frame {
        Rect rect;
        int duration;
        boolean blend;
        boolean dispose;
        int offset;
        int length;
    }

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void createFrameSequence() {
        frames.clear();
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
        } catch (IOException e) {
            data = null;
            return;
        }
        readChunks();
        Bitmap first = frames.isEmpty() ? null : decode(frames.get(0));
        if (first == null) {
            // a still picture, or frames this decoder can't read: the picture is the one frame
            frames.clear();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            width = Math.max(1, bounds.outWidth);
            height = Math.max(1, bounds.outHeight);
            waitGifFrameTime = 0;
            return;
        }
        first.recycle();
        long sum = 0;
        for (Frame f : frames) {
            sum += f.duration;
        }
        waitGifFrameTime = sum / (double) frames.size();
    }

    /** Reads VP8X (canvas size) and ANMF (frame) chunks of the RIFF/WEBP container. */
    private void readChunks() {
        if (data.length < 12 || !"RIFFWEBP".equals(new String(data, 0, 4) + new String(data, 8, 4))) {
            return;
        }
        for (int pos = 12; pos + 8 <= data.length; ) {
            String fourcc = new String(data, pos, 4);
            int size = le(pos + 4, 4);
            int payload = pos + 8;
            if (size < 0 || payload + size > data.length) {
                break;
            }
            if ("VP8X".equals(fourcc) && size >= 10) {
                width = le(payload + 4, 3) + 1;
                height = le(payload + 7, 3) + 1;
            } else if ("ANMF".equals(fourcc) && size >= 16) {
                Frame f = new Frame();
                int x = le(payload, 3) * 2;
                int y = le(payload + 3, 3) * 2;
                f.rect = new Rect(x, y, x + le(payload + 6, 3) + 1, y + le(payload + 9, 3) + 1);
                f.duration = le(payload + 12, 3);
                f.blend = (data[payload + 15] & 2) == 0;
                f.dispose = (data[payload + 15] & 1) != 0;
                f.offset = payload + 16;
                f.length = size - 16;
                frames.add(f);
            }
            pos = payload + size + (size & 1);
        }
    }

    private int le(int at, int bytes) {
        int v = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            v = (v << 8) | (data[at + i] & 0xff);
        }
        return v;
    }

    /** Wraps one frame's image chunks (ALPH, VP8 or VP8L) as a WebP file and decodes it. */
    private Bitmap decode(Frame f) {
        boolean alpha = f.length >= 4 && "ALPH".equals(new String(data, f.offset, 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int w = f.rect.width() - 1;
        int h = f.rect.height() - 1;
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        int riffSize = 4 + 18 + f.length;
        out.write(riffSize); out.write(riffSize >> 8); out.write(riffSize >> 16); out.write(riffSize >> 24);
        out.write('W'); out.write('E'); out.write('B'); out.write('P');
        out.write('V'); out.write('P'); out.write('8'); out.write('X');
        out.write(10); out.write(0); out.write(0); out.write(0);
        out.write(alpha ? 0x10 : 0); out.write(0); out.write(0); out.write(0);
        out.write(w); out.write(w >> 8); out.write(w >> 16);
        out.write(h); out.write(h >> 8); out.write(h >> 16);
        out.write(data, f.offset, f.length);
        byte[] file = out.toByteArray();
        return BitmapFactory.decodeByteArray(file, 0, file.length);
    }

    public int getFrameCount() {
        return Math.max(1, frames.size());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Mean delay between frames in ms; 0 for a single picture. */
    public double getWaitGifFrameTime() {
        return waitGifFrameTime;
    }

    public long getFrame(Bitmap out, int frame) {
        return getFrame(out, frame, -1);
    }

    /**
     * Draws frame (modulo the frame count) into out, a canvas-sized bitmap. When out holds
     * previousFrame and that is the frame just before, only the new frame is drawn over it;
     * otherwise the frames are composed from the last one that covers the whole canvas. Returns
     * the frame's delay in ms.
     */
    public long getFrame(Bitmap out, int frame, int previousFrame) {
        if (data == null) {
            return 0;
        }
        Canvas canvas = new Canvas(out);
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (frames.isEmpty()) {
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (picture != null) {
                canvas.drawRect(0, 0, out.getWidth(), out.getHeight(), clear);
                canvas.drawBitmap(picture, 0, 0, null);
                picture.recycle();
            }
            return 0;
        }
        frame = Math.floorMod(frame, frames.size());
        int start = frame;
        if (previousFrame != frame - 1 || frame == 0) {
            while (start > 0 && (frames.get(start).blend || !frames.get(start).rect.contains(0, 0, width, height))) {
                start--;
            }
            if (start == 0) {
                out.eraseColor(Color.TRANSPARENT);
            }
        }
        for (int i = start; i <= frame; i++) {
            Frame f = frames.get(i);
            if (i > 0 && frames.get(i - 1).dispose) {
                canvas.drawRect(frames.get(i - 1).rect, clear);
            }
            if (!f.blend) {
                canvas.drawRect(f.rect, clear);
            }
            Bitmap picture = decode(f);
            if (picture != null) {
                canvas.drawBitmap(picture, f.rect.left, f.rect.top, null);
                picture.recycle();
            }
        }
        return frames.get(frame).duration;
    }

    public void release() {
        data = null;
        frames.clear();
    }
}
