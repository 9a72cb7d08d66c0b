/*
 * Draws an animated GIF as a video sticker. Each draw call maps the playback time to a GIF frame
 * and paints that frame with the sticker's matrix and fade alpha. The constructor reads the
 * duration and frame count from the GifDrawable and derives the per-frame time. Both draw methods
 * share the cached frame index and stickerBmp, and they recycle the old bitmap whenever the index
 * changes. release recycles the drawable and nulls it, after which both draw methods return at
 * once.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Gif视频贴纸
 */
public class GifVideoSticker extends VideoSticker{
    private GifDrawable gifDrawable;
    private long gifDuration;
    private int gifNumber;
    //动画播放过每一帧应该等待的时间
    private double waitGifFrameTime;
    //影片播放过每一帧的时间
    private double waitVideoFrameTime;
    // No frame is fetched yet, so the first draw fetches one whatever its index.
    private int gifCurrentIndex =-1;
    public GifVideoSticker(Context context) {
        super(context);
    }

    public GifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable=gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // Integer division of a long by an int, so the fraction is dropped: 1000 ms over 3 frames
        // gives 333. At least 1 ms, so the frame index in draw is defined.
        waitGifFrameTime = Math.max(1, gifDuration / gifNumber);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime || gifDrawable == null) return;

        fadingAlpha(currentTime);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = null;
        // With isChangeLocation set, the matrix of the latest stored location is used as it is; a
        // null state leaves the matrix null, so nothing is painted.
        if (isChangeLocation) {
            StickerShowState state = getPreviousStickerLocation(currentTime);
            if (state != null) {
                matrix = state.matrix;
            }
        } else {
            matrix = getShowMatrix(currentTime);
        }
        // Math.round turns the frame time into a long, so this is a whole-number division. With
        // 333 ms per frame and 3 frames, 1000 ms elapsed gives 3, and 3 % 3 = 0, so the GIF loops.
        int index = (int) ((currentTime-startTime)/ Math.round(waitGifFrameTime)) % gifNumber;
        if(gifDrawable==null){
            return;
        }
        // A frame is fetched only when the index changes, and the bitmap it replaces is recycled
        // first.
        if(index!=gifCurrentIndex){
            if(stickerBmp!=null&&!stickerBmp.isRecycled()){
                stickerBmp.recycle();
            }
            gifCurrentIndex =index;
            stickerBmp=gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled() && matrix != null) {
            canvas.drawBitmap(stickerBmp, matrix, mPaint);
            if (isShowBorder) {
                drawBorder(canvas, matrix,stickerBmp.getWidth(),stickerBmp.getHeight());
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime || gifDrawable == null) return;

        fadingAlpha(currentTime);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = getShowMatrix(currentTime);
        int index = (int) ((currentTime-startTime)/ Math.round(waitGifFrameTime)) % gifNumber;
        if(gifDrawable==null){
            return;
        }
        if(index!=gifCurrentIndex){
            if(stickerBmp!=null&&!stickerBmp.isRecycled()){
                stickerBmp.recycle();
            }
            gifCurrentIndex =index;
            stickerBmp=gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            // The matrix is built for a canvas canvasWidth wide, so it is scaled by this canvas's
            // width over that value. For example, 1080 over 540 doubles the sticker.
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
