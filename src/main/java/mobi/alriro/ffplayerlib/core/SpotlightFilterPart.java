/*
 * Feeds an animated frame sequence, decoded from a webp file, to a spotlight GPU filter as its
 * second input image, stepping frames by elapsed play time. During preview, setPlayTime calls
 * onShowView; when the recorder flag is set, setPlayTime does nothing and onDrawBitmap is called
 * instead. Both paths share runTime and frameIndex. Each advances one frame once more than
 * intervalTime has passed, wraps to frame 0 after the last frame, and crops each frame to the
 * project's aspect ratio before setBitmap.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.rastermill.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * 聚光灯
 */
public class SpotlightFilterPart extends FilterPart {
    private GPUImageTwoInputFilter filter;
    private FrameSequenceHolder frameSequenceHolder;
    private int frameIndex;
    /**
     * Play time at the last frame step. It moves back to the current time whenever play time goes
     * backwards.
     */
    private long runTime;
    /**
     * Defaults to 0, so until it is set any increase in play time steps a frame. With 100 and
     * runTime 0, play time 100 doesn't step but 101 does.
     */
    private long intervalTime;
    private String path = "filter/spotlight/spotlight.webp";
    private Bitmap bitmap;
    private VideoProject videoProject;
    private boolean isRecorder = false;

    public SpotlightFilterPart(GPUFilterType type, long startTime, long endTime, VideoProject videoProject) {
        super(type, startTime, endTime);
        createFilter();
        this.videoProject = videoProject;
        createFrameSequence();
    }

    public void createFilter() {
        filter = new GPUImageSpotlightFilter();
    }

    /**
     * After this, both draw methods return at once because the holder is null, and nothing in this
     * class creates it again.
     */
    public void destroyImage(){
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        if (frameSequenceHolder != null){
            frameSequenceHolder.release();
        }
        frameSequenceHolder = null;
        bitmap = null;
    }

    private void createFrameSequence() {
        frameSequenceHolder = new FrameSequenceHolder(AppContext.context, path);
        frameSequenceHolder.createFrameSequence();
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public boolean isRecorder() {
        return isRecorder;
    }

    public void setRecorder(boolean recorder) {
        isRecorder = recorder;
    }

    @Override
    public void setPlayTime(long playTime) {
        if(!isRecorder){
            onShowView(playTime);
        }
    }

    /**
     * Unlike onShowView, this decodes and hands a bitmap to the filter on every call, not only
     * when a step is due.
     */
    public void onDrawBitmap(long playTime){
        if (frameSequenceHolder == null)
            return;
        if (playTime - this.runTime < 0) {
            this.runTime = playTime;
        }
        // Between steps the last frame stepped to is drawn again; frameIndex is already past it.
        int frame = Math.max(frameIndex - 1, 0);
        if (playTime - this.runTime > intervalTime) {
            if (frameIndex >= frameSequenceHolder.getFrameCount()) {
                frameIndex = 0;
            }
            frame = frameIndex;
            this.runTime = playTime;
            frameIndex++;
        }

        int w = frameSequenceHolder.getWidth();
        int h = frameSequenceHolder.getHeight();

        if (w > 0 && h > 0) {
            // Each frame is decoded onto black in a new bitmap the size of the sequence.
            Bitmap mCanvasBitmap = Bitmap
                    .createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mCanvasBitmap);
            canvas.drawColor(Color.BLACK);
            frameSequenceHolder.getFrame(mCanvasBitmap, frame, frame - 6);
            int width = mCanvasBitmap.getWidth();
            int height = mCanvasBitmap.getHeight();
            int wVp;
            int hVp;
            float scale = videoProject.getVideoScale();
            // Crop example: a 720 x 720 frame keeps 720 x 360 taken from y = 180 at scale 2, and
            // 360 x 720 taken from x = 180 at scale 0.5.
            if (scale > 1) {
                wVp = width;
                hVp = (int) (height / scale);
            } else {
                wVp = (int) (width * scale);
                hVp = height;
            }

            bitmap = Bitmap.createBitmap(mCanvasBitmap, (width - wVp) / 2, (height - hVp) / 2, wVp, hVp);

            if (!mCanvasBitmap.isRecycled()){
                mCanvasBitmap.recycle();
            }

            if (bitmap != null && !bitmap.isRecycled()){
                filter.setBitmap(bitmap);
            }
        }
    }

    /**
     * Decodes and sets a frame only when a step is due; between steps, the filter keeps the last
     * bitmap. The previous bitmap is recycled before the next one is built.
     */
    private void onShowView(long playTime) {
        if (frameSequenceHolder == null)
            return;
        if (playTime - this.runTime < 0) {
            this.runTime = playTime;
        }
        if (playTime - this.runTime > intervalTime) {
            if (frameIndex >= frameSequenceHolder.getFrameCount()) {
                frameIndex = 0;
            }
            int w = frameSequenceHolder.getWidth();
            int h = frameSequenceHolder.getHeight();
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }

            if (w > 0 && h > 0) {
                Bitmap mCanvasBitmap = Bitmap
                        .createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mCanvasBitmap);
                canvas.drawColor(Color.BLACK);
                frameSequenceHolder.getFrame(mCanvasBitmap, frameIndex, frameIndex - 6);
                int width = mCanvasBitmap.getWidth();
                int height = mCanvasBitmap.getHeight();
                int wVp;
                int hVp;
                float scale = videoProject.getVideoScale();
                if (scale > 1) {
                    wVp = width;
                    hVp = (int) (height / scale);
                } else {
                    wVp = (int) (width * scale);
                    hVp = height;
                }
                bitmap = Bitmap.createBitmap(mCanvasBitmap, (width - wVp) / 2, (height - hVp) / 2, wVp, hVp);
                if (!mCanvasBitmap.isRecycled()){
                    mCanvasBitmap.recycle();
                }

                if (bitmap != null && !bitmap.isRecycled()){
                    filter.setBitmap(bitmap);
                }
            }
            // runTime and frameIndex advance even when the sequence reports no size, so stepping
            // stays on schedule.
            this.runTime = playTime;
            frameIndex++;
        }
    }

    public GPUImageTwoInputFilter getFilter() {
        return filter;
    }
}
