/*
 * Draws an animated GIF on a touch-path sticker, so TouchVideoSticker's matrix places each frame.
 * The constructor fetches frame 0 at once as the cached stickerBmp. Each draw maps elapsed time to
 * a frame index, fetching a new bitmap and recycling the old one only when the index changes.
 * release recycles the GifDrawable and nulls it, which makes both draw methods return early.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Gif视频贴纸
 */
public class TouchGifVideoSticker extends TouchVideoSticker {
    private GifDrawable gifDrawable;
    private long gifDuration;
    private int gifNumber;
    //动画播放过每一帧应该等待的时间
    private double waitGifFrameTime;
    //影片播放过每一帧的时间
    private double waitVideoFrameTime;
    /**
     * Starts at 0 to match the frame the constructor fetches, so a first draw at index 0 reuses
     * that bitmap.
     */
    private int gifCurrentIndex = 0;

    public TouchGifVideoSticker(Context context) {
        super(context);
    }

    public TouchGifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable = gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // 1000 ms over 3 frames gives 333.3; at least 1 ms, so the frame index below is defined.
        waitGifFrameTime = Math.max(1, (double) gifDuration / gifNumber);
        stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime || gifDrawable == null) return;
        // The preview fades only when isShowAlphaAnim is set and is otherwise fully opaque;
        // drawInBitmapCanvas always fades.
        if(isShowAlphaAnim){
            fadingAlpha(currentTime);
        }else{
            mShowAlpha = 255;
        }

        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = null;
        // With isChangeLocation set, the latest stored location's matrix is used. Otherwise the
        // inherited getShowMatrix blends the matrices and follows the touch path.
        if (isChangeLocation) {
            StickerShowState state = getPreviousStickerLocation(currentTime);
            if (state != null) {
                matrix = state.matrix;
            }
        } else {
            matrix = getShowMatrix(currentTime);
        }
        // 1000 ms over 3 frames gives 333.3, which rounds to 333. At 700 ms elapsed the index is
        // 2, and at 1400 ms it is 4 % 3 = 1.
        int index = (int) ((currentTime - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
        if (gifDrawable == null) {
            return;
        }
        if (index != gifCurrentIndex) {
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled() && matrix != null) {
            canvas.drawBitmap(stickerBmp, matrix, mPaint);
            if (isShowBorder) {
                drawBorder(canvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime || gifDrawable == null) return;

        fadingAlpha(currentTime);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = getShowMatrix(currentTime);
        int index = (int) ((currentTime - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
        if (gifDrawable == null) {
            return;
        }
        if (index != gifCurrentIndex) {
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            // Copies the matrix and scales it by this canvas's width over canvasWidth, so output
            // at another resolution keeps the sticker's relative placement.
            Matrix scaleMatrix = new Matrix(matrix);
            float scale = (float) canvas.getWidth() / canvasWidth;
            scaleMatrix.postScale(scale, scale);
            canvas.drawBitmap(stickerBmp, scaleMatrix, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
        gifDrawable = null;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }
}
