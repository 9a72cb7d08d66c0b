/*
 * Plays video through a filter group holding one external-OES filter, whose transform matrix
 * rotates and stretches each frame to fill the view. initLayout stores the view size, then
 * changeVideoSize builds the matrix and creates the filters. postRotateVideo rebuilds the matrix
 * and postMirrorVideo modifies it. setBackgroundRes can instead show a flat-color bitmap through a
 * no-op filter. The transform array, rotateBase and the scale factors are shared state, so
 * changeVideoSize must run before the rotate and mirror calls.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageExternalOES;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * 用于专门的播放背景
 */
public class BgPlayView extends GPUImageView implements VideoPlayObserver{
    private Bitmap drawBitmap;
    private Handler handler=new Handler();
    private float[] transform;
    private BackgroundRes lastBackgroundColorRes;
    private Bitmap bgBitmap;
    private float viewWidth;
    private float viewHeight;
    private float videoWidth;
    private float videoHeight;
    private float bgScale;

    private float topScale;
    private VideoRotation videoRotation=VideoRotation.ROTATE_0;
    private int rotateBase;
    private GPUImageFilter showFilter;
    private float scaleWidth=1;
    private float scaleHeight=1;
    private GPUImageGaussianBlurFilter blurFilter;
    private GPUImageExternalOES oesFilter;
    private float scaleVideoHW=1;
    private float scaleViewHW=1;
    private int videoRotate;

    public BgPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The renderer's surface texture is created at construction, before any filter is set.
        mGPUImage.getRenderer().createSurfaceTexture( );
    }

    /**
     * View sizes are stored before changeVideoSize because scaleViewHW and initShowScale read
     * them.
     */
    public void initLayout(int videoWidth, int videoHeight, int parentWidth,int parentHeight, int videoRotate) {
        this.viewWidth=parentWidth;
        this.viewHeight=parentHeight;

        changeVideoSize(videoWidth,videoHeight,videoRotate);
        getLayoutParams().width=parentWidth;
        getLayoutParams().height=parentHeight;
        setLayoutParams(getLayoutParams());
    }
    /**
     * For a nonzero rotation the dimensions are swapped and the matrix is turned by 180 plus the
     * rotation; a 1920x1080 source at 90 becomes 1080x1920 with a 270-degree turn.
     */
    public void changeVideoSize(int videoWidth,int videoHeight,final int videoRotate){
        transform=new float[]{1.0f,0,0,0,
                0, 1.0f,  0, 0,
                0,   0, 1.0f, 0,
                0,  0, 0,  1.0f};

        if (videoRotate==0) {
            this.videoWidth=videoWidth;
            this.videoHeight=videoHeight;
        } else {
            this.videoHeight=videoWidth;
            this.videoWidth=videoHeight;

            // The parameters are overwritten too, so scaleVideoHW below uses the swapped size.
            videoHeight= (int) this.videoHeight;
            videoWidth= (int) this.videoWidth;
            Matrix.rotateM(transform, 0, 180+ videoRotate, 0, 0, 1f);
        }

        scaleVideoHW = videoHeight/(float)videoWidth;
        scaleViewHW = this.viewHeight/this.viewWidth;
        initShowScale(videoRotate);
        // The matrix is translated along z, then scaled by the fill factors from initShowScale.
        Matrix.translateM(transform,0,0,0,1f);
        Matrix.scaleM(transform,0,scaleWidth,scaleHeight,1f);

        // The filter group is built only once; later calls only replace the OES transform.
        if (showFilter==null){
            showFilter=new GPUImageFilterGroup();
            oesFilter=new GPUImageExternalOES();
            ((GPUImageFilterGroup)showFilter).addFilter(oesFilter);
            setFilter(showFilter);
        }
        oesFilter.setTransform(transform);

        // rotateBase keeps the source rotation for postRotateVideo and postMirrorVideo.
        this.rotateBase=videoRotate;
    }

    /**
     * Fits one axis exactly and stretches the other until the view is filled, leaving one factor
     * at 1. For view 1080x1920 and video 1920x1080 at rotation 0, s0 = 0.5625 and scaleWidth =
     * 1920 / 607.5 ≈ 3.16. At 90 or 270 the factor goes to the other axis because the matrix has
     * already rotated the texture.
     */
    private void initShowScale(int videoRotate){
        if (scaleViewHW<=scaleVideoHW){
            float s0 = this.viewHeight/this.videoHeight;
            //需按比例将物体高度缩放为指定值
            if (videoRotate==0||videoRotate==180) {
                scaleWidth=1f;
                scaleHeight = this.viewWidth/(this.videoWidth*s0);
            } else {
                //需按比例将物体宽度缩放为指定值
                scaleHeight = 1f;
                scaleWidth=this.viewWidth/(this.videoWidth*s0);
            }

        }else{
            float s0 = this.viewWidth/this.videoWidth;
            //需按比例将物体宽度缩放为指定值
            if (videoRotate==0||videoRotate==180) {
                scaleHeight=1f;
                scaleWidth = this.viewHeight/(this.videoHeight * s0);
            } else {
                //需按比例将物体高度缩放为指定值
                scaleWidth = 1f;
                scaleHeight=this.viewHeight/(this.videoHeight*s0);
            }
        }
    }

    @Override
    public void update(){
        // Each notified frame only requests a GPU render.
        mGPUImage.requestRender();
    }

    @Override
    public void updateFrameToYUV(ByteBuffer[] yuvFrame, int width, int height) {

    }

    @Override
    public void updateFrame(Bitmap frame) {

    }

    private BackgroundRes backgroundRes;
    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }
    /**
     * The color bitmap is rebuilt only when the new color resource is a different object from the
     * last one. Switching from color A to blur and back to A keeps the existing bitmap, and
     * setting A twice does not rebuild it either.
     */
    public void setBackgroundRes(BackgroundRes backgroundRes) {
        if (this.backgroundRes instanceof ColorBackgroundRes){
            lastBackgroundColorRes=this.backgroundRes;
        }
        this.backgroundRes = backgroundRes;
        if (backgroundRes instanceof BlurBackgroundRes){
            setBgBlurSize(((BlurBackgroundRes) backgroundRes).getBlurRadius());
        }else if (backgroundRes instanceof ColorBackgroundRes){
            this.setFilter(new GPUImageNoFilter());
            if (lastBackgroundColorRes!=backgroundRes) {
                lastBackgroundColorRes = backgroundRes;
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                }
                // A 60x60 bitmap is enough because it holds a single flat color that the GPU image
                // stretches.
                bgBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bgBitmap);
                canvas.drawColor(((ColorBackgroundRes) backgroundRes).getColor());
            }
            if(bgBitmap!=null&&!bgBitmap.isRecycled()){
                mGPUImage.setImage(bgBitmap);
            }
        }

        // A render is requested for every resource type, including ones neither branch handles.
        mGPUImage.requestRender();
    }

    public void setBgBlurSize(int radius){
    }

    /**
     * Acts only while a blur background is set. The matrix starts again from identity, so an
     * earlier mirror or z translation is dropped. With rotateBase 0, ROTATE_90 maps to 270
     * degrees; with rotateBase 90, ROTATE_90 gives 90 + 90 = 180.
     */
    public void postRotateVideo(final VideoRotation videoRotation){
        if (backgroundRes instanceof BlurBackgroundRes) {
            this.videoRotation = videoRotation;
            transform = new float[]{1.0f, 0, 0, 0,
                    0, 1.0f, 0, 0,
                    0, 0, 1.0f, 0,
                    0, 0, 0, 1.0f};

            if (rotateBase == 0) {
                switch (videoRotation) {
                    case ROTATE_0:
                        videoRotate = 0;
                        break;
                    case ROTATE_90:
                        videoRotate = 270;
                        break;
                    case ROTATE_180:
                        videoRotate = 180;
                        break;
                    case ROTATE_270:
                        videoRotate = 90;
                        break;
                }
                Matrix.rotateM(transform, 0, videoRotate, 0, 0, 1f);
            } else {
                switch (videoRotation) {
                    case ROTATE_0:
                        videoRotate = 180;
                        break;
                    case ROTATE_90:
                        videoRotate = 90;
                        break;
                    case ROTATE_180:
                        videoRotate = 0;
                        break;
                    case ROTATE_270:
                        videoRotate = 270;
                        break;
                }
                Matrix.rotateM(transform, 0, rotateBase + videoRotate, 0, 0, 1f);
            }
            // The scale factors are recomputed from rotateBase, not from the new rotation, so they
            // stay the same as at layout.
            initShowScale(rotateBase);

            Matrix.scaleM(transform, 0, scaleWidth, scaleHeight, 1f);
            oesFilter.setTransform(transform);
            this.setFilter(showFilter);
            // A second render 50 ms after the immediate one, checked against a null mGPUImage.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGPUImage != null) {
                        mGPUImage.requestRender();
                    }
                }
            }, 50);
            mGPUImage.requestRender();
        }
    }

    /**
     * Flips the current matrix in place: x when the source is unrotated, y otherwise. Two calls
     * cancel out.
     */
    public void postMirrorVideo(){
        if (rotateBase==0){
            Matrix.scaleM(transform,0,-1f,1f,1f);
        }else{
            Matrix.scaleM(transform,0,1f,-1f,1f);
        }
        mGPUImage.requestRender();
    }
    public void setBgScale(float scale) {
        this.bgScale=scale;
    }
    public void setTopScale(float scale) {
        this.topScale=scale;
    }




}
