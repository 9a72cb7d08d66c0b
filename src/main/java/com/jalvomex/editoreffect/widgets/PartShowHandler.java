/*
 * Builds a strip of evenly spaced frame thumbnails for one video part on a background executor.
 * The finished strip is stored as a JPG in BitmapIoCache under a name taken from the part, and the
 * listener is then notified. The constructor and update choose how many thumbnails to draw from
 * the part's frame length and queue the rendering. Getters report display sizes, getThumbBitmap
 * reads the cached strip, and release removes it. If the executor is null or shut down, nothing is
 * rendered.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 显示的片段封装类
 */

public class PartShowHandler {
    private Context context;

    /**
     * These start as dp values. The constructor replaces thumbWidth and thumbHeight with pixel
     * sizes for rendering.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int thumbCount;

    private int showWidth;
    private int showHeight;

    private VideoPart videoPart;
    private ExecutorService executorService;

    private String iconFileName;
    private LoadListener loadListener;

    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService executorService, LoadListener loadListener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;

        // toString delegates to videoPart, which has already been assigned above. Handlers built
        // on parts with equal strings therefore share, and overwrite, the same cache entry.
        iconFileName = "icons" + toString() + "jpg";

        // Frame-length buckets: 900 frames gives 3 thumbnails, 1500 gives 4, 3000 gives 6, and
        // 4000 or more gives 8.
        if (videoPart.getFrameLength() < 1000) {
            thumbCount = 3;
        } else if (videoPart.getFrameLength() < 2000) {
            thumbCount = 4;
        } else if (videoPart.getFrameLength() < 4000) {
            thumbCount = 6;
        } else {
            thumbCount = 8;
        }

        // The display cell is 40×50 dp in pixels; at density 2 that is 80×100. The rendered
        // thumbnails are 80% of that (64×80) and are scaled up when shown.
        showWidth = ScreenInfoUtil.dip2px(context, thumbWidth);
        showHeight = ScreenInfoUtil.dip2px(context, thumbHeight);
        thumbWidth = Math.round(showWidth * 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);
        this.loadListener = loadListener;

        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    /**
     * 更新缩略图
     */
    public void update() {
        // Only the count is recomputed; the sizes and the cache file name stay the same, so the
        // new strip is written under the old name.
        if (videoPart.getFrameLength() < 1000) {
            thumbCount = 3;
        } else if (videoPart.getFrameLength() < 2000) {
            thumbCount = 4;
        } else if (videoPart.getFrameLength() < 4000) {
            thumbCount = 6;
        } else {
            thumbCount = 8;
        }

        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    private void drawPart() {
        // The strip is thumbCount cells wide and one cell high.
        Bitmap bitmap = Bitmap.createBitmap(thumbWidth * thumbCount, thumbHeight, Bitmap.Config.RGB_565);
        VideoGrabber previewsGrabber = videoPart.getVideoSource().getPreviewsGrabber();
        if (previewsGrabber == null) {
            // On both early returns nothing is cached and the listener is not called.
            return;
        }

        int w = previewsGrabber.getImageWidth();
        int h = previewsGrabber.getImageHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // RGB_565 uses 2 bytes per pixel, so this buffer matches exactly what copyPixelsFromBuffer
        // expects for a w×h bitmap.
        byte[] pix565array = new byte[w * h * 2];
        Bitmap framesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // Frame step between samples: 1500 frames over 4 thumbnails samples start+0, +375, +750
        // and +1125.
        int rate = videoPart.getFrameLength() / thumbCount;

        Canvas canvas = new Canvas(bitmap);
        float thumbRate = (float) thumbWidth / thumbHeight;

        int rotate = previewsGrabber.getVideoRotate();
        // For 90° or 270° rotation, width and height are swapped so the aspect comparison uses the
        // frame as it is displayed.
        if (rotate == 90 || rotate == 270) {
            w = framesBitmap.getHeight();
            h = framesBitmap.getWidth();
        }

        float scale;
        // The cell is about 0.8 wide per unit of height. Example without rotation: a 640×360 frame
        // in a 64×80 cell is relatively wider, so it is scaled to fill the height (80/360 ≈
        // 0.222), giving about 142×80 and overflowing sideways.
        if (thumbRate > (float) w / h) {
            if (rotate == 90 || rotate == 270) {
                scale = (float) thumbHeight / w;
            } else {
                scale = (float) thumbWidth / w;
            }
        } else {
            scale = (float) thumbHeight / h;
        }

        for (int i = 0; i < thumbCount; i++) {
            previewsGrabber.setFrameNumber(videoPart.getStartFrameIndex() + rate * i);
            previewsGrabber.readFrameToArray(pix565array);
            framesBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pix565array));
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Rotation is applied after scaling, around the cell centre.
            matrix.postRotate(rotate, thumbWidth / 2, thumbHeight / 2);

            // A negative offset centres any overflow: (64 − 142)/2 = −39, so equal amounts are cut
            // on both sides.
            float dx = (thumbWidth - scale * w) / 2.0f;
            float dy = (thumbHeight - scale * h) / 2.0f;
            // Each image is shifted into its own cell, cell i.
            matrix.postTranslate(dx + thumbWidth * i, dy);

            int sc = canvas.save();
            // Clipping to cell i stops an overflowing frame from covering its neighbours.
            // Restoring the canvas resets the clip for the next cell.
            canvas.clipRect(thumbWidth * i, 0, thumbWidth * (i + 1), thumbHeight);
            canvas.drawBitmap(framesBitmap, matrix, null);
            canvas.restoreToCount(sc);
        }

        // Leaves the grabber at frame 0 instead of at the last sampled frame.
        previewsGrabber.setFrameNumber(0);

        int cornerRadius = ScreenInfoUtil.dip2px(context,2);
        if (!bitmap.isRecycled()) {
            Bitmap rBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, cornerRadius);
            // The original is recycled only when rounding returned a different bitmap, so the
            // bitmap that gets cached is never a recycled one.
            if (bitmap != rBitmap) {
                bitmap.recycle();
            }
            bitmap = rBitmap;
        }

        if (!framesBitmap.isRecycled()) {
            framesBitmap.recycle();
        }

        BitmapIoCache.putJPG(iconFileName, bitmap);
        // The callback runs on the executor thread after the JPG is stored, so getThumbBitmap
        // already returns the new strip inside it.
        if (loadListener != null) {
            loadListener.loadedFinish();
        }
    }

    /**
     * View的宽度
     */
    public int getWidth() {
        //左右留白共6dp
        return showWidth * thumbCount + ScreenInfoUtil.dip2px(context, 6);
    }

    /**
     * 表示时间线的宽度
     */
    public int getContentWidth() {
        // The timeline width uses the full display cell width, not the 80% render width.
        return showWidth * thumbCount;
    }

    public int getHeight() {
        return showHeight;
    }

    public Bitmap getThumbBitmap() {
        return BitmapIoCache.getBitmap(iconFileName);
    }

    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * 回收bitmap
     */
    public void release() {
        // Removes the shared cache entry by name, which also affects any other handler whose part
        // gives the same string.
        BitmapIoCache.remove(iconFileName);
    }

    @Override
    public String toString() {
        if (videoPart != null) {
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }

    public interface LoadListener {
        void loadedFinish();
    }
}
