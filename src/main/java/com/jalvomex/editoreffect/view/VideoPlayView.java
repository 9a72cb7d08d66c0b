/*
 * A FrameLayout that stacks a background view, an OES GL video surface, sticker, frame,
 * touch-animation and watermark layers, and drives them from an FFmpegPlayer built over a
 * VideoProject. setVideoProject must run first: it creates the player and filter handler, forces
 * the view square at screen width, and asks for a GL texture whose callback, posted back through
 * the handler, feeds the player and lays out the layers. Layout is two steps: initBgLayout fits
 * the project aspect ratio inside the view into bgWidth/bgHeight, then initTopLayout fits the
 * rotated video into that box and sizes the overlays and watermark to it. Player play-time
 * callbacks fan out to every overlay and the filter handler, and part changes re-run the layout.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ChangePartListener;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.FilterPartHandler;
import mobi.alriro.ffplayerlib.core.MixtureVideoSource;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.BitmpBgView;
import mobi.alriro.ffplayerlib.player.FFmpegPlayer;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.VideoPlayObserver;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * video播放控件；
 * 宽高比根据Project中的设置的适应屏幕；
 */
public class VideoPlayView extends FrameLayout {


    /**
     * Colour or image background layer; it is only sized by initBgLayout when the background is
     * not a BlurBackgroundRes, and changeBackground hides it for blur backgrounds.
     */
    private BitmpBgView bgView;
    /**
     * GL surface that shows decoded frames; it is the only observer handed to the player in
     * createPlayer.
     */
    private OESPlayView oesPlayView;
    private FFmpegPlayer glFfmpegPlayer;
    private VideoProject videoProject;
    private TouchStickerView touchStickerView;
    private DrawFrameView drawFrameView;
    private ImageView watermarkImage;
    private TouchAnimView touchAnimView;
    /**
     * Created on the thread that builds the view, and used to move texture-creation and
     * part-change callbacks back onto that thread before they touch layout.
     */
    private Handler handler = new Handler();
    private FilterPartHandler filterHandler;


    /**
     * 最后一次初始化的参数值；
     */
    private int lastiniWidth;
    private int lastiniHeight;
    private int lastiniOriRotate;
    private int lastiniSetRotate;

    /**
     * Compared against bgWidth/bgHeight, so a change of the background box alone is enough to redo
     * initTopLayout.
     */
    private int lastiniViewWidth;
    private int lastiniViewHeight;
    private boolean lastiniMirror;
    private boolean lastiniFlip;

    /**
     * Only read inside createPlayer, so it must be set through setPlayedStartPause before
     * setVideoProject to take effect.
     */
    private boolean isPlayedStartPause;

    /**
     * Size of the display box computed by initBgLayout; initTopLayout fits the video, overlays and
     * watermark inside it.
     */
    private int bgWidth;
    private int bgHeight;

    /**
     * Copied from the background box at the end of each full initTopLayout; they stay at zero
     * until the first layout runs.
     */
    private float frameWidth;
    private float frameHeight;
    /**
     * True only while changeBackground runs its relayout, which forces initTopLayout past its
     * cached-parameter check.
     */
    private boolean isChangeBg;

    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Also redraws the sticker, frame and touch-animation overlays, since they are separate child
     * views that would otherwise keep their old content.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
        drawFrameView.invalidate();
        touchAnimView.invalidate();// 重绘
    }

    /**
     * Inflates the layered layout into this view and looks up each child by id; every other method
     * relies on these fields being set here.
     */
    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_play, this, true);

        bgView = (BitmpBgView ) findViewById(R.id.color_bg_view);
        oesPlayView = (OESPlayView) findViewById(R.id.oes_play_view);
        touchStickerView = (TouchStickerView) findViewById(R.id.draw_sticker_view);
        drawFrameView = (DrawFrameView) findViewById(R.id.draw_frame_view);
        watermarkImage = (ImageView) findViewById(R.id.img_watermark);

        touchAnimView = (TouchAnimView) findViewById(R.id.touch_sticker_view);
        // A touch on the animation layer toggles playback: while playing it pauses and returns
        // false, otherwise it plays and returns true; with no player yet it does nothing and
        // returns false. touchListener is told before the player changes state.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if(glFfmpegPlayer != null){
                    if(glFfmpegPlayer.isPlay()){
                        if(touchListener != null){
                            touchListener.onPause();
                        }
                        pause();
                        return false;
                    }else {
                        if(touchListener != null){
                            touchListener.onPlay();
                        }
                        play();
                        return true;
                    }
                }
                return false;
            }
            @Override
            public void onStop() {
                if(touchListener != null){
                    touchListener.onPause();
                }
                pause();
            }
        });
    }

    /*
    * 设置Project
    * */
    public void setVideoProject(VideoProject videoProject) {
        // Stored before createPlayer because the player is built from this field.
        this.videoProject = videoProject;

        touchStickerView.setVideoProject(videoProject);
        this.createPlayer();
        drawFrameView.setVideoProject(videoProject);

        // Each call builds a new handler for this project; filter changes it reports go straight
        // to the GL surface.
        filterHandler = new FilterPartHandler(videoProject,getContext());
        filterHandler.setFilterHandlerListener(new FilterPartHandler.FilterHandlerListener() {
            @Override
            public void onChangeFilter(GPUImageFilter gpuImageFilter) {
                Log.i("MyData"," onChangeFilter ");
                setVideoFilter(gpuImageFilter);
            }
        });

        int screenWidth = ScreenInfoUtil.screenWidth(getContext());

        /**
         * 设置最外层窗口为正方形；
         */
        getLayoutParams().width = screenWidth;
        getLayoutParams().height = screenWidth;

        // Texture creation is asynchronous; the callback is posted to the handler so the player
        // gets its texture and the layout is computed on the view's thread.
        oesPlayView.createTexture(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int mTextureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The player must have its texture before reVideoShowLayout reads its size
                        // and current part.
                        glFfmpegPlayer.iniData(mTextureID,surfaceTexture);
                        reVideoShowLayout();
                        // Re-applying a saved background also forces one more relayout through
                        // changeBackground, since it sets isChangeBg.
                        if(VideoPlayView.this.videoProject.getBackgroundRes() != null){
                            changeBackground(VideoPlayView.this.videoProject.getBackgroundRes());
                        }
                    }
                });
            }
        });

        touchAnimView.setAnimParts(videoProject.getTouchAnimPartList());

    }

    /**
     * 重新设置显示控件的参数
     * */
    private void reVideoShowLayout(){
        //----------------------父布局和目标布局设置缩放处理---------------------
        //父布局长宽一致；
        initBgLayout();
        // Unlike updateVideoShowScale this has no null check; it is only called from the texture
        // callback, after createPlayer has set the player.
        VideoPart nowPart = glFfmpegPlayer.getNowVideoPart();
        //创建对应比例的视频窗口
        //初始化所有布局，保证最后的显示比例相同
        initTopLayout(glFfmpegPlayer.getWidth(),glFfmpegPlayer.getHeight() ,
                glFfmpegPlayer.getNowVideoSource().getRotate(),nowPart.getRotate());
        requestLayout();
    }

    /*
    * 更新Video显示窗口参数
    * 这里会初始化布局;
    * */
    public void updateVideoShowScale(){
        if(glFfmpegPlayer != null){
            VideoPart nowPart = glFfmpegPlayer.getNowVideoPart();
            //创建对应比例的视频窗口
            //初始化所有布局，保证最后的显示比例相同
            //----------------------父布局和目标布局设置缩放处理---------------------
            //父布局长宽一致；
            initBgLayout();
            initTopLayout(glFfmpegPlayer.getWidth(),glFfmpegPlayer.getHeight() ,
                    glFfmpegPlayer.getNowVideoSource().getRotate(),nowPart.getRotate());
            requestLayout();
        }
    }

    /**
     * 重置布局参数：(父布局成大图显示，oesView在其中对视频显示处理)
     */
    public void initTopLayout(int videoWidth,int videoHeight,
                              int oriRotate,int setRotate){

        //判断如果相同的参数已经设置了，就不多进行加载了；
        if(videoWidth  == lastiniWidth && videoHeight == lastiniHeight
                && oriRotate == lastiniOriRotate && setRotate == lastiniSetRotate
                && bgWidth == lastiniViewWidth && bgHeight == lastiniViewHeight
                && lastiniMirror == this.getNowPart().isMirror()
                && lastiniFlip == this.getNowPart().isFlip()
                && !isChangeBg
                ){
            return;
        }

        lastiniWidth = videoWidth;
        lastiniHeight = videoHeight;
        lastiniOriRotate = oriRotate;
        lastiniSetRotate = setRotate;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = this.getNowPart().isMirror();
        lastiniFlip = this.getNowPart().isFlip();

        // Total rotation decides whether the video width and height swap on screen.
        int rotate = oriRotate + setRotate;

        oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
        oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());

        // For colour backgrounds the video is letterboxed inside the box; for blur backgrounds the
        // surface takes the whole box.
        if(!(videoProject.getBackgroundRes() instanceof BlurBackgroundRes)){
            //颜色背景适应布局；
            int viewWidth = bgWidth;
            int viewHeight = bgHeight;

            float finalWidth = 0;
            float finalHeight = 0;

            float scaleWH;
            /**
             * 计算宽高比：
             * 1.角度为 0或180 的时候，版视频的宽高比；
             * 2.角度为 90或270 的时候，要对视频宽高进行一次对换比较(横屏 --> 竖屏界面)；
             */
            boolean isXYWH = true;
            // Any multiple of 180, such as 0, 180 or 90+270=360, keeps the axes; 90 or 270 swaps
            // them.
            if(rotate == 0 || rotate % 180 == 0){
                isXYWH = true;
            }else{
                isXYWH = false;
            }

            if(isXYWH){
                // 0 或 180:
                scaleWH =   (float) videoHeight / videoWidth;
            }else {
                // 90 或 270:
                scaleWH =   (float) videoWidth / videoHeight;
            }

            // Example: a 1920x1080 video at rotate 0 in a 1080x1080 box gives scaleWH 0.5625 and
            // showScale 1, so the box is relatively taller and the width-fit branch runs.
            float showScale = (float)viewHeight/viewWidth;

            if (showScale > scaleWH) {
                float intervalScale = 1.0f;
                if(isXYWH){
                    //按宽度适应
                    intervalScale = (float) videoWidth / viewWidth;
                    finalWidth = videoWidth / intervalScale;
                    finalHeight = videoHeight / intervalScale;
                }else {
                    //按宽度适应
                    intervalScale = (float) videoHeight / viewWidth;
                    //旋转后宽高换位
                    finalHeight = videoWidth / intervalScale;
                    finalWidth = videoHeight / intervalScale;
                }

            } else if (showScale < scaleWH) {
                float intervalScale = 1.0f;
                if(isXYWH){
                    //按高度适应
                    intervalScale = (float) videoHeight / viewHeight;
                    finalWidth = videoWidth / intervalScale;
                    finalHeight = videoHeight / intervalScale;
                }else {
                    //按高度适应
                    intervalScale = (float) videoWidth / viewHeight;
                    //旋转后宽高换位
                    finalHeight = videoWidth / intervalScale;
                    finalWidth = videoHeight / intervalScale;
                }
            } else {
                //比例相同，直接充满
                finalWidth = viewWidth;
                finalHeight = viewHeight;
            }
            //初始化目标布局,设置比例
            VideoPart nowVideoPart = getNowPart();
            // The surface gets both the source size and the fitted size with both rotations, so it
            // can do its own rotation, mirror and flip.
            oesPlayView.initLayout(videoWidth ,videoHeight,finalWidth,finalHeight,oriRotate,setRotate
            ,nowVideoPart.isMirror(),nowVideoPart.isFlip());

        }else {
            //模糊背景适应布局；
            VideoPart nowVideoPart = getNowPart();
            oesPlayView.initLayout(videoWidth ,videoHeight,bgWidth,bgHeight,oriRotate,setRotate
                    ,nowVideoPart.isMirror(),nowVideoPart.isFlip());
        }

        //初始化位置显示层适应布局
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        touchStickerView.setLayoutParams(params);
        drawFrameView.setLayoutParams(params);
        //初始化点击动画
        touchAnimView.setLayoutParams(params);

        frameWidth = bgWidth;
        frameHeight = bgHeight;

        // Watermark size and margins are fractions of the box; half the spare space is added to
        // each margin. For example, in a 1080x1080 view with a 1080x608 box, bottomMargin is
        // (1080-608)/2 = 236 plus 608 times getBottomScale.
        WatermarkHandler watermarkHandler = videoProject.getWatermarkHandler();
        if(watermarkHandler != null){
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) watermarkImage.getLayoutParams();
            imgParams.width = Math.round(bgWidth * watermarkHandler.getWidthScale());
            // Height follows from the handler's width-to-height ratio, so the image keeps its
            // aspect.
            imgParams.height = Math.round(imgParams.width / watermarkHandler.getWhScale());
            imgParams.rightMargin = (getWidth() - bgWidth)/2 + Math.round(bgWidth * watermarkHandler.getRightScale());
                        imgParams.bottomMargin = (getHeight() - bgHeight)/2 + Math.round(bgHeight * watermarkHandler.getBottomScale());
            watermarkImage.setLayoutParams(imgParams);

        }
    }

    /**
     * Starts from the view's current measured size; with no project the box stays equal to the
     * whole view.
     */
    public void initBgLayout(){
        //设置父布局全屏显示,如果是颜色背景按照shortSide规则显示；如果是模糊背景长宽一致生成模糊背景充满屏幕
        ScreenInfoUtil.screenWidth(getContext());
        bgWidth = getWidth();
        bgHeight = getHeight();
        float viewScale = (float) bgWidth / bgHeight;

        if(videoProject == null){
            return;
        }

        // A ratio above or below 1 shrinks one side so the box keeps the project ratio; a ratio of
        // exactly 1 leaves the box as the full view.
        float scale = videoProject.getVideoScale();
        if(scale > 1f){
            //如果>1，按照横屏显示
            if(scale < viewScale){
                // Example: in a 1080x1080 view (viewScale 1), a ratio of 0.5625 is below
                // viewScale, so the width becomes round(1080 * 0.5625) = 608.
                bgWidth = Math.round(bgHeight * scale);
            }else {
                // Example: a ratio of about 1.778 is not below viewScale 1, so the height becomes
                // round(1080 / 1.778) = 608.
                bgHeight = Math.round(bgWidth / scale);
            }
        }else if(scale < 1f){
            //如果<1，按照竖屏显示
            if(scale < viewScale){
                bgWidth = Math.round(bgHeight * scale);
            }else {
                bgHeight = Math.round(bgWidth / scale);
            }
        }

        // A blur background has no colour view to size; the OES surface fills the box instead.
        if(!(videoProject.getBackgroundRes() instanceof BlurBackgroundRes)){
            //背景是color的时候，初始化color的View
            bgView.initLayout(bgWidth,bgHeight);
        }
    }

    /**
     * Builds a fresh player over the current project; it is called from setVideoProject, after the
     * project field is set.
     */
    public void createPlayer() {
        List<VideoPlayObserver> viewObservers = new ArrayList<>();
        viewObservers.add(oesPlayView);
        glFfmpegPlayer = new FFmpegPlayer(videoProject,viewObservers);
        // Part changes may arrive off the view thread, so the relayout is posted to the handler;
        // the new part can have a different size, rotation, mirror or flip.
        glFfmpegPlayer.setChangePartListener(new ChangePartListener() {
            @Override
            public void onChange(final VideoPart lastPart, VideoPart nowPart) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoShowScale();
                    }
                });
            }
        });

        glFfmpegPlayer.setPlayedStartPause(isPlayedStartPause);
        // Autoplay is turned on, while the start-pause flag copied just above controls pausing
        // once playback has started.
        glFfmpegPlayer.setAutoPlay(true);

    }


    /**
     * Falls back to the text "0:00" until a player exists.
     */
    public String getVideoMcoms() {
        if(glFfmpegPlayer != null){
            return glFfmpegPlayer.getMcoms();
        }
        return "0:00";
    }

    public void play(){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.play();
        }
    }
    public void stop(){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.stop();
        }
    }

    public void pause(){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.pause();
        }
    }

    /**
     * Frees the surface texture and, when the current source is a MixtureVideoSource, its codec;
     * refactorGPUResource builds a new texture and hands it back to the player.
     */
    public void releaseGPUResource(){
        if(glFfmpegPlayer != null && oesPlayView != null){
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            if (glFfmpegPlayer != null) {
                VideoSource videoSource = glFfmpegPlayer.getNowVideoSource();
                if (videoSource instanceof MixtureVideoSource) {
                    MixtureVideoSource mixtureVideoSource = (MixtureVideoSource) videoSource;
                    mixtureVideoSource.delVideoCodec();
                }
            }
        }
    }

    /**
     * Like the setup in setVideoProject, the new texture is handed over on the handler's thread;
     * it swaps the surface data instead of re-running layout.
     */
    public void refactorGPUResource() {
        oesPlayView.createTexture(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int mTextureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(glFfmpegPlayer != null){
                            glFfmpegPlayer.refactorSurfaceData(mTextureID,surfaceTexture);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the frame overlay releases anything here; the player and GL resources are handled by
     * stop and releaseGPUResource.
     */
    public void release(){
        drawFrameView.release();
    }

    public void setPlayProgress(int progress){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.setPlayProgress(progress);
        }
    }


    public void setPlayFrameNumber(int frameNumber){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.setPlayFrameNumber(frameNumber);
        }
    }

    /**
     * Uses the player without a null check, so it requires setVideoProject to have run first.
     */
    public void setPreviewProgress(int progress){
        glFfmpegPlayer.setPreviewProgress(progress);
    }

    public void setPreviewFrameNumber(int frameNumber) {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.setPreviewFrameNumber(frameNumber);
        }
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker sticker){
        touchStickerView.delVideoSticker(sticker);
    }

    /**
     * Goes back to the start by setting progress to 0; play or pause state is left to the player.
     */
    public void playBack() {
        this.setPlayProgress(0);
    }

    public void playBackAndPause() {
        glFfmpegPlayer.playBackAndPause();
    }

    /**
     * Wraps the caller's listener so every callback is passed on, while playTime also drives the
     * overlays and the filter handler. It needs the player and filter handler, so setVideoProject
     * must have run first.
     */
    public void setVideoPlayListener(final VideoPlayListener playListener) {
        glFfmpegPlayer.setPlayListener(new VideoPlayListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int progress) {
                playListener.playProgress(progress);
            }

            @Override
            public void playTime(long time,String timeText) {
                // Each overlay and the filter handler get the same play time, so stickers, frames,
                // touch animations and timed filters stay in step with the video.
                playListener.playTime(time,timeText);
                touchStickerView.playTime(time);
                drawFrameView.playTime(time);
                //刷新点击动画内容
                touchAnimView.setPlayNowTime(time);
                //刷新Filter
                filterHandler.playTime(time);
            }

            @Override
            public void playTimeInPart(int partIndex,double partTime) {
                playListener.playTimeInPart(partIndex,partTime);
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

    public boolean isPreview() {
        if(glFfmpegPlayer != null){
            return glFfmpegPlayer.isPreview();
        }
        return false;
    }

    /**
     * When the factory returns no filter for the type, a no-op filter is set so the surface still
     * renders plain video.
     */
    public void setVideoFilter(GPUFilterType gpuFilterType) {
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(getContext(), gpuFilterType);
        if(filter == null){
            oesPlayView.setVideoFilter(new GPUImageNoFilter());
            return;
        }

        oesPlayView.setVideoFilter(filter);
    }

    public void setVideoFilter(GPUImageFilter filter) {
        oesPlayView.setVideoFilter(filter);
    }

    public void setVignetting(boolean isNeedVignette) {
        oesPlayView.setUseVignetteFilter(isNeedVignette);
    }

    /**
     * Stores the background in the project first, because initBgLayout and initTopLayout read it
     * from there to choose colour or blur layout.
     */
    public void changeBackground(BackgroundRes bgRes) {

        if(videoProject != null){
            videoProject.setBackgroundRes(bgRes);

            //判断是否是模糊背景
            if(!(bgRes instanceof BlurBackgroundRes)){
                //颜色背景适应布局；
                bgView.setVisibility(View.VISIBLE);
                bgView.setBmp(bgRes.getLocalImageBitmap());

            }else {
                //模糊背景适应布局；
                bgView.setVisibility(View.GONE);
            }

            // The flag forces initTopLayout past its cache, since switching background kind
            // changes the layout even when the sizes match; it is cleared right after, so only
            // this relayout is forced. With no player the relayout is skipped.
            isChangeBg = true;
            //重新布局，以便更新oes中的出库背景比例
            updateVideoShowScale();
            isChangeBg = false;
        }
    }

    public BackgroundRes getBackgroundRes(){
        return videoProject.getBackgroundRes();
    }

        /**
         * Clears and hides the image, releases the handler and removes it from the project, so
         * later layouts skip watermark sizing.
         */
        public void cancelWatermark() {
        watermarkImage.setImageBitmap(null);
        watermarkImage.setVisibility(GONE);

        WatermarkHandler watermarkHandler = videoProject.getWatermarkHandler();
        if(watermarkHandler != null){
            watermarkHandler.release();
        }

        videoProject.setWatermarkHandler(null);

    }


    public void setTouchAnim(Class<? extends AbsTouchAnimPart> classz) {
        touchAnimView.setSelectAnimClass(classz);
    }

    /**
     * Told of play and pause caused by touches on the animation layer, before the player changes
     * state.
     */
    private TouchListener touchListener;
    public interface TouchListener{
        void onPlay();
        void onPause();
    }
    
    public void setTouchAnimListener(TouchListener touchListener){
        this.touchListener = touchListener;
    }

    /**
     * Moves to the next VideoRotation constant, wrapping from the last one back to ROTATE_0; it
     * only updates the project and does not relayout.
     */
    public void postRotateVideo() {
        VideoRotation videoRotation = videoProject.getVideoRotation();
        videoRotation = videoRotation.ordinal() == VideoRotation.values().length - 1 ? VideoRotation.ROTATE_0 :VideoRotation.values()[videoRotation.ordinal() + 1];
        videoProject.setVideoRotation(videoRotation);
    }

    /**
     * Toggles the project's background mirror flag; no relayout is triggered here.
     */
    public void postBackgroundMirror() {
        videoProject.setBgMirrorFlag(!videoProject.isBgMirrorFlag());
    }

    /**
     * Returns null until createPlayer has run; initTopLayout reads mirror, flip and valid scales
     * from this part.
     */
    public VideoPart getNowPart(){
        if(glFfmpegPlayer != null){
            return glFfmpegPlayer.getNowVideoPart();
        }else {
            return null;
        }
    }

    /**
     * Returns 0 when no player exists yet.
     */
    public int getNowPartFrameNumber(){
        if(glFfmpegPlayer != null){
            return glFfmpegPlayer.getNowPartFrameNumber();
        }else {
            return 0;
        }
    }

    public void seekPlayTime(long playTime) {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.seekPlayFormTime(playTime);
        }
    }

    /**
     * Reports the width of the layer that shows the picture: the OES surface for blur backgrounds,
     * otherwise the background view.
     */
    public int getShowWidth() {
        if(videoProject != null && videoProject.getBackgroundRes() instanceof BlurBackgroundRes){
            return oesPlayView.getWidth();
        }else {
            return bgView.getWidth();
        }
    }

    /**
     * Same choice as getShowWidth, written with the test inverted.
     */
    public int getShowHeight() {
        if(videoProject != null && !(videoProject.getBackgroundRes() instanceof BlurBackgroundRes)){
            return bgView.getHeight();
        }else {
            return oesPlayView.getHeight();
        }
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener stickerListener) {
        touchStickerView.setListener(stickerListener);
    }


    public void setWatermarkClickListener(OnClickListener onClick) {
        watermarkImage.setOnClickListener(onClick);
    }

    /**
     * Must be called before setVideoProject; later calls don't reach an existing player.
     */
    public void setPlayedStartPause(boolean playedStartPause) {
        this.isPlayedStartPause = playedStartPause;
    }

    /**
     * Delegates to the filter handler, which only exists after setVideoProject.
     */
    public void createFilterPart(GPUFilterType gpuFilterType,long startTime,long endTime) {
        filterHandler.createFilterPart(gpuFilterType , startTime, endTime);
    }

    public void changeFilterPart(FilterPart filterPart) {
        filterHandler.changeFilterPart(filterPart);
    }

    /**
     * The frame view builds the part for the given time range and returns it to the caller.
     */
    public FramePart createFramePart(GifFrameRes gifFrameRes, long startTime, long endTime) {
      return   drawFrameView.createFramePart(gifFrameRes ,startTime,endTime);
    }

    public FilterPart getNowFilterPart() {
        return filterHandler.getNowFilterPart();
    }

    public AbsTouchAnimPart startFrameAnim(Class<? extends AbsTouchAnimPart> animClass) {
       return touchAnimView.startFrameAnim(animClass);
    }
    public void stopFrameAnim(){
        touchAnimView.stopFrameAnim();
    }

    /**
     * Unlike createFilterPart and changeFilterPart, this is ignored when setVideoProject has not
     * run yet.
     */
    public void setFilterPartHandlerType(GPUFilterType gpuFilterType) {
        if(filterHandler != null){
            filterHandler.setFilterType(gpuFilterType);
        }
    }

}
