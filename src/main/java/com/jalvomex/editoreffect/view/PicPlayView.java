/*
 * Hosts the picture-slideshow preview: a GPU image view that shows the current picture, plus
 * overlay views for stickers, frames and touch animations, all sized to the project's aspect
 * ratio. setVideoProject builds the SlideshowPlayer with the GPU view as its only observer, and
 * after that the player's playTime callback drives every overlay, the filter handler and the
 * switch between pictures. Upcoming pictures are preloaded into a shared PicBitmapPool one step
 * ahead, so moving to the next picture needs no decode at that moment. Call setPlayedStartPause
 * before setVideoProject, and setVideoPlayListener after it.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.GifFrameRes;
import com.jalvomex.editoreffect.utils.PicBitmapPool;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.FilterPartHandler;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.VideoPlayObserver;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImage;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class PicPlayView extends FrameLayout{

    private PicGPUImageView gpuImageView;
    private TouchStickerView touchStickerView;
    /**
     * Null until createPlayer runs; play, pause, stop and the seek methods check for null, but
     * setVideoPlayListener does not, so it needs a project set first.
     */
    private SlideshowPlayer slideshowPlayer;
    private VideoProject videoProject;
    private DrawFrameView drawFrameView;
    /**
     * Optional; every call on it is guarded, so touch animations still toggle playback when no
     * listener is set.
     */
    private TouchListener touchListener;
    private TouchAnimView touchAnimView;
    private FilterPartHandler filterHandler;

    private Handler handler = new Handler();

    /**
     * Displayed content size in pixels, computed by initLayout and 0 before it has run with a
     * project.
     */
    private float bgWidth;
    private float bgHeight;
    /**
     * Only read in createPlayer, so changing it later has no effect on a player that already
     * exists.
     */
    private boolean isPlayedStartPause;
    /**
     * Index of the picture now on screen; it starts at 0 because setVideoProject first shows
     * picture 0.
     */
    private int curPicPos = 0;

    /**
     * Shared pool holding the one bitmap expected to be shown next.
     */
    private PicBitmapPool picBitmapPool;

    public PicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Inflates the layout into this view and wires the touch-animation listener; the pool
     * singleton is fetched last and is only used after a project is set.
     */
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pic_play, this, true);
        gpuImageView = (PicGPUImageView) findViewById(R.id.gpu_image_view);
        touchStickerView = (TouchStickerView) findViewById(R.id.draw_sticker_view);
        drawFrameView = (DrawFrameView) findViewById(R.id.draw_frame_view);
        touchAnimView = (TouchAnimView) findViewById(R.id.touch_sticker_view);
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                // A touch toggles playback: if playing it pauses and returns false, otherwise it
                // starts playing and returns true. Because this reads slideshowPlayer directly, a
                // touch before setVideoProject would fail.
                if(slideshowPlayer.isPlay()){
                    if (touchListener != null)
                        touchListener.onPause();
                    pause();
                    return false;
                }else{
                    if (touchListener != null)
                        touchListener.onPlay();
                    play();
                    return true;
                }
            }

            @Override
            public void onStop() {
                if (touchListener != null)
                    touchListener.onPause();
                pause();
                Log.i("MyData", " on Stop ");
            }
        });

        picBitmapPool = PicBitmapPool.getSingleton();
    }

    /**
     * Order matters: the field is set before createPlayer, which reads it, and the filter handler
     * is created before any playTime callback can reach it.
     */
    public void setVideoProject(VideoProject videoProject){
        this.videoProject = videoProject;
        touchStickerView.setVideoProject(videoProject);
        createPlayer();
        drawFrameView.setVideoProject(videoProject);
        // Filter changes decided by the handler for the current time come back through
        // onChangeFilter and go straight to the GPU view.
        filterHandler = new FilterPartHandler(videoProject, getContext());
        filterHandler.setFilterHandlerListener(new FilterPartHandler.FilterHandlerListener() {
            @Override
            public void onChangeFilter(GPUImageFilter filter) {
                setVideoFilter(filter);
            }
        });
        gpuImageView.mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // Shows the first picture after 100 ms on this view's Handler, and if there are at least
        // two pictures it preloads picture 1 into the pool for the first forward switch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(PicPlayView.this.videoProject.getPicPart(0).getBitmap());
                if (videoProject.getPicPartSize() > 1)
                    picBitmapPool.setBitmap(PicPlayView.this.videoProject.getPicPart(1).getBitmap());
            }
        },100);
        touchAnimView.setAnimParts(videoProject.getTouchAnimPartList());
    }

    /**
     * The GPU view is the only playback observer. Calling this again replaces the player, so a
     * listener set earlier with setVideoPlayListener is not carried over to the new one.
     */
    public void createPlayer(){
        List<VideoPlayObserver> videoPlayObservers = new ArrayList<VideoPlayObserver>();
        videoPlayObservers.add(gpuImageView);
        slideshowPlayer = new SlideshowPlayer(videoProject, videoPlayObservers);
        slideshowPlayer.setPlayedStartPause(isPlayedStartPause);
        slideshowPlayer.setAutoPlay(true);
        slideshowPlayer.iniData();
        initLayout();
    }

    /**
     * Example: a 1080x1920 view with videoScale 0.5 gives 960x1920; videoScale 2 gives 1080x540;
     * videoScale 1 takes the full view size. Sizes come from getWidth and getHeight, so they are 0
     * if called before the view is laid out.
     */
    public void initLayout(){
        if (videoProject == null)
            return ;

        float videoScale = videoProject.getVideoScale();
        if (1.f > videoScale) {
            bgHeight = getHeight();
            bgWidth = getHeight() * videoScale;
        }else if (1.f < videoScale) {
            bgWidth = getWidth();
            bgHeight = getWidth() / videoScale;
        }else {
            bgWidth = getWidth();
            bgHeight = getHeight();
        }
        // The same LayoutParams object is given to all four layers, so they always share one size;
        // the cast requires each layer's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams stickerLayoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        stickerLayoutParams.width = Math.round(bgWidth);
        stickerLayoutParams.height = Math.round(bgHeight);
        touchStickerView.setLayoutParams(stickerLayoutParams);

        drawFrameView.setLayoutParams(stickerLayoutParams);

        touchAnimView.setLayoutParams(stickerLayoutParams);

        gpuImageView.setLayoutParams(stickerLayoutParams);
    }

    public void play(){
        if (slideshowPlayer != null) slideshowPlayer.play();
    }
    public void stop(){
        if (slideshowPlayer != null) slideshowPlayer.stop();
    }
    public void pause(){
        if (slideshowPlayer != null) slideshowPlayer.pause();
    }

    /**
     * Rewinds by seeking to progress 0; it neither starts nor stops playback.
     */
    public void playBack(){
        setPlayProgress(0);
    }

    /**
     * Wraps the caller's listener; every callback passes through, and playTime also drives the
     * overlays and picture switching.
     */
    public void setVideoPlayListener(final VideoPlayListener playListener){
        slideshowPlayer.setPlayListener(new VideoPlayListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int pro) {
                playListener.playProgress(pro);
            }

            // Each tick first passes the time to the overlays and the filter handler, then checks
            // whether the picture index changed.
            @Override
            public void playTime(long time, String timeText) {
                playListener.playTime(time, timeText);
                touchStickerView.playTime(time);
                drawFrameView.playTime(time);
                touchAnimView.setPlayNowTime(time);
                filterHandler.playTime(time);

                // Example with 3 pictures: going from 1 to 2, or wrapping from 2 to 0, uses the
                // preloaded pool bitmap; jumping from 0 to 2 after a seek decodes picture 2
                // directly. In every case the GPU image is deleted before the new one is set.
                int pos = videoProject.getCurPicPos(time);
                if (curPicPos != pos) {
                    if (pos == curPicPos + 1){ //下一张
                        curPicPos = pos;
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(picBitmapPool.getBitmap());
                    } else if (pos == 0 && curPicPos == videoProject.getPicPartSize() - 1){  //第一张
                        curPicPos = pos;
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(picBitmapPool.getBitmap());
                    } else {//其他
                        curPicPos = pos;
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(videoProject.getPicPart(pos).getBitmap());
                    }
                    // Preloads the picture after pos, wrapping to 0 after the last one, so with 3
                    // pictures, reaching 2 preloads 0 and reaching 0 preloads 1.
                    if (pos != videoProject.getPicPartSize() - 1){
                        picBitmapPool.setBitmap(videoProject.getPicPart(pos + 1).getBitmap());
                    }else {
                        picBitmapPool.setBitmap(videoProject.getPicPart(0).getBitmap());
                    }
                }
            }

            @Override
            public void playTimeInPart(int partPosition, double partPosTime) {
                playListener.playTimeInPart(partPosition, partPosTime);
            }

            @Override
            public void pause() {
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }
        });
    }


    public int getNowPartFrameNumber(){
        if (slideshowPlayer != null) return slideshowPlayer.getNowPartFrameNumber();
        return 0;
    }

    public boolean isPreview(){
        if (slideshowPlayer != null) return slideshowPlayer.isPreview();
        return false;
    }

    /**
     * If the factory returns null for the type, a no-op filter is set, so the previous filter
     * never stays on screen.
     */
    public void setVideoFilter(GPUFilterType type){
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(getContext(), type);
        if (null == filter){
            gpuImageView.setFilter(new GPUImageNoFilter());
        }else {
            gpuImageView.setFilter(filter);
        }
    }

    public void addVideoSticker(VideoSticker videoSticker){
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker){
        touchStickerView.delVideoSticker(videoSticker);
    }

    /**
     * Sets the filter object as given; FilterPartHandler's callback uses this overload.
     */
    public void setVideoFilter(GPUImageFilter filter){
        gpuImageView.setFilter(filter);
    }

    public void setPlayProgress(int progress){
        if (slideshowPlayer != null) slideshowPlayer.setPlayProgress(progress);
    }
    public void setPlayFrameNumber(int frameNumber){
        if (slideshowPlayer != null) slideshowPlayer.setPlayFrameNumber(frameNumber);
    }
    public void seekPlayTime(long time){
        if (slideshowPlayer != null) slideshowPlayer.seekPlayFormTime(time);
    }

    public void setTouchAnim(Class selectAnimClass){
        touchAnimView.setSelectAnimClass(selectAnimClass);
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener){
        touchStickerView.setListener(listener);
    }
    public interface TouchListener{
        public void onPlay();
        public void onPause();
    }
    public void setTouchAnimListener(TouchListener listener){
        touchListener = listener;
    }

    /**
     * Takes effect only if called before setVideoProject, because only createPlayer passes it to
     * the player.
     */
    public void setPlayedStartPause(boolean playedStartPause) {
        isPlayedStartPause = playedStartPause;
    }
    public void setPreviewFrameNumber(int previewFrameNumber){
        if (slideshowPlayer != null) slideshowPlayer.setPreviewFrameNumber(previewFrameNumber);
    }

    public void createFilterPart(final GPUFilterType type, long startTime, long endTime){
        filterHandler.createFilterPart(type, startTime, endTime);
    }
    public FilterPart changeFilterPart(FilterPart filterPart){
        return filterHandler.changeFilterPart(filterPart);
    }
    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime){
        return drawFrameView.createFramePart(frameRes, startTime, endTime);
    }
    public FilterPart getNowFilterPart(){
        return filterHandler.getNowFilterPart();
    }

    /**
     * Returns the size that initLayout last computed, which is 0 until then.
     */
    public float getShowWidth(){
        return bgWidth;
    }
    public float getShowHeight(){
        return bgHeight;
    }

    public AbsTouchAnimPart startFrameAnim(Class selectAnimClass){
        return touchAnimView.startFrameAnim(selectAnimClass);
    }
    public void stopFrameAnim(){
        touchAnimView.stopFrameAnim();
    }
    public void setFilterPartHandlerType(GPUFilterType type){
        if (filterHandler != null)filterHandler.setFilterType(type);
    }
}
