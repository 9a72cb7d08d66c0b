/*
 * Plays an animated webp as a time-bound sticker. A FrameSequenceHolder decodes frames into the
 * one inherited stickerBmp. Each draw call turns the time elapsed since startTime into a frame
 * index and decodes only when that index changes. gifCurrentIndex records which frame the bitmap
 * holds, so draw and drawInBitmapCanvas share it. release frees the holder and nulls it, and the
 * next draw rebuilds it through createFrameSequence, which also allocates a new bitmap.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.rastermill.FrameSequenceHolder;

/**
 * 动态webp
 */
public class TouchWebpVideoSticker extends TouchVideoSticker{
    /**
     * Decoder for the webp file at path; null before the path constructor runs and again after
     * release.
     */
    private FrameSequenceHolder frameSequenceHolder;
    private String path;
    /**
     * Length in ms of one loop, frame wait times frame count: for example 8 frames at 100 ms give
     * 800.
     */
    private long gifDuration;
    private int gifNumber;
    /**
     * Per-frame wait in ms read from the holder; zero or negative values become 100.
     */
    private double waitGifFrameTime;
    private double waitVideoFrameTime;
    private int gifCurrentIndex = 0;

    public TouchWebpVideoSticker(Context context) {
        super(context);
    }

    /**
     * Decodes at once so that the frame count and loop length are known right after construction;
     * the path-less constructor leaves both at zero and the holder null.
     */
    public TouchWebpVideoSticker(Context context,String path){
        super(context);
        this.path = path;
        createFrameSequence();
        gifNumber = frameSequenceHolder.getFrameCount();
        gifDuration = Math.round(waitGifFrameTime*gifNumber);
    }

    private void createFrameSequence(){
        // Each call builds a new holder and a new bitmap sized to the webp, replacing the previous
        // references.
        frameSequenceHolder = new FrameSequenceHolder(context,path);
        frameSequenceHolder.createFrameSequence();
        waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
        if(waitGifFrameTime <= 0){
            waitGifFrameTime = 100;
        }
        // ARGB_8888 keeps a full alpha channel, and getFrame later writes each decoded frame into
        // this same bitmap.
        stickerBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(),
                frameSequenceHolder.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The fresh bitmap holds no frame yet, so the next draw decodes one whatever its index.
        gifCurrentIndex = -1;
    }

    @Override
    public void draw(Canvas canvas,long time) {
        // Nothing is drawn outside the inclusive time window or when there is no source file.
        if(startTime > time || time> endTime || path == null){
            return;
        }
        // Rebuilds the decoder after release, so a released sticker can still be drawn.
        if(frameSequenceHolder == null){
            createFrameSequence();
        }
        if(isShowAlphaAnim){
            fadingAlpha(time);
        }else{
            mShowAlpha = 255;
        }
        mPaint.setAlpha(mShowAlpha);
        Matrix showMatrix = null;
        // In change-location mode the sticker jumps to the last keyframe at or before time;
        // otherwise it moves smoothly along the interpolated matrix.
        if(isChangeLocation){
            StickerShowState location = getPreviousStickerLocation(time);
            if(location != null)
                showMatrix = location.matrix;
        }else{
            showMatrix = getShowMatrix(time);
        }

        long gifCurrentTime = time - startTime;
        long frameTime= Math.round(waitGifFrameTime);
        if(frameTime == 0){
            frameTime= 100;
        }
        // The index cycles through the loop: with 100 ms frames, 8 frames and 1250 ms elapsed,
        // 1250/100 = 12 and 12 % 8 = 4.
        int index =(int)(gifCurrentTime/frameTime)%gifNumber;
        if(frameSequenceHolder == null){
            return;
        }
        if(stickerBmp!= null ) {
            // Locking on the bitmap keeps this decode-and-draw from overlapping other code that
            // locks the same bitmap.
            synchronized (stickerBmp) {
                if (stickerBmp != null && !stickerBmp.isRecycled() && showMatrix != null) {
                    // Decoding only when the index changes avoids decoding the same frame again on
                    // every repaint.
                    if (index != gifCurrentIndex) {
                        gifCurrentIndex = index;
                        frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                    }
                    canvas.drawBitmap(stickerBmp,showMatrix,mPaint);
                    if(isShowBorder){
                        drawBorder(canvas,showMatrix,stickerBmp.getWidth(),stickerBmp.getHeight());
                    }
                }
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if(startTime > time || time> endTime || path == null){
            return;
        }
        if(frameSequenceHolder == null){
            createFrameSequence();
        }
        // Fading always applies here, whatever isShowAlphaAnim says.
        fadingAlpha(time);
        mPaint.setAlpha(mShowAlpha);
        Matrix showMatrix = getShowMatrix(time);
        long gifCurrentTime = time - startTime;
        long frameTime= Math.round(waitGifFrameTime);
        if(frameTime == 0){
            frameTime= 100;
        }
        int index =(int)(gifCurrentTime/frameTime)%gifNumber;
        if(frameSequenceHolder == null){
            return;
        }
        if(stickerBmp== null||  stickerBmp.isRecycled() ) {
            return;
        }
            if (index != gifCurrentIndex) {
                gifCurrentIndex = index;
                frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
            }
        Matrix scaleMatrix = new Matrix(showMatrix);
        // Scales from the preview canvas to the target canvas: a 1080 px wide target over a 540 px
        // preview gives 2.
        float scale = (float) canvas.getWidth()/ canvasWidth;
        scaleMatrix.postScale(scale,scale);
        canvas.drawBitmap(stickerBmp,scaleMatrix,mPaint);
    }

    @Override
    public void release() {
        super.release();
        if(frameSequenceHolder != null){
            frameSequenceHolder.release();
        }
        // With the holder null, the next draw call recreates it.
        frameSequenceHolder = null;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    public FrameSequenceHolder getFrameSequenceHolder() {
        return frameSequenceHolder;
    }
}
