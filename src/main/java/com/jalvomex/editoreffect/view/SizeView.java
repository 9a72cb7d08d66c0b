/*
 * Previews and exports a picture over a chosen aspect-ratio background. A GPU view shows either
 * the picture itself through a blur filter group or a resource bitmap without blur, and
 * changeScale sets a transform on the group's first filter so that the backdrop bitmap is scaled
 * to the size set by setBgScale. An ImageView on top shows the sharp picture at the same size.
 * getResult renders the final bitmap on the CPU: a center-cropped background (a blurred copy of
 * the picture, or the resource bitmap) with the picture fitted and centered over it. bgScale must
 * be set through setBgScale or setImageBitmap before getResult, which divides by it.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.activity.SysConfig;
import com.jalvomex.editoreffect.resources.BgImageManager;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class SizeView extends FrameLayout {

    private GPUImageView gpuImageView;
    private BackgroundRes backgroundRes;
    /**
     * Blur radius 6. It is second in groupFilter after noFilter, so a blurred background shows
     * only while groupFilter is the active filter.
     */
    private GPUImageGaussianBlurFilter blurFilter;
    /**
     * Also first in groupFilter; changeScale writes its scale transform here, so the transform
     * applies both when the group is active and when noFilter is set alone.
     */
    private GPUImageNoFilter noFilter;
    private ImageView topImage;
    private GPUImageFilterGroup groupFilter;

    private float bgWidth = 0;
    private float bgHeight = 0;


    private Handler handler = new Handler();
    private Bitmap imageBitmap;
    /**
     * Target width/height ratio of the output, for example 1 for square; it also decides the
     * preview size and the export height.
     */
    private float bgScale;
    private float imageScale;
    /**
     * Bitmap of the latest non-blur background; it stays set after a blur background is chosen
     * later and is recycled by release.
     */
    private Bitmap bgResBitmap;

    public SizeView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public SizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * groupFilter is the initial filter, so the first image set is shown blurred.
     */
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_size, this, true);
        gpuImageView = (GPUImageView) findViewById(R.id.gpu_image_view);
        blurFilter = new GPUImageGaussianBlurFilter(6);
        noFilter = new GPUImageNoFilter();
        groupFilter = new GPUImageFilterGroup();
        groupFilter.addFilter(noFilter);
        groupFilter.addFilter(blurFilter);
        gpuImageView.setFilter(groupFilter);

        topImage = (ImageView) findViewById(R.id.top_image);
    }

    /**
     * Only resetBackground sets a background. It takes resource 0 as the blur background,
     * uses a square ratio, and shows the picture itself blurred behind.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetBackground){
        this.imageBitmap = bitmap;
        topImage.setImageBitmap(bitmap);
        if (resetBackground){
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);
            imageScale = 1.f;
            setBgScale(imageScale);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setImage(imageBitmap);
                }
            },100);
        }
    }
    /**
     * Example: a 1080x1920 view has scaleWH 0.5625; with bgScale 1 that is smaller, so the preview
     * is 1080x1080. With bgScale 0.5 it is larger, so the preview is 960x1920.
     */
    public void setBgScale(float scale){
        this.bgScale = scale;
        float scaleWH = (float)getWidth() / getHeight();
        if (scaleWH > bgScale) {
            bgHeight = getHeight();
            bgWidth = getHeight() * bgScale;
        } else if (scaleWH < bgScale) {
            bgWidth = getWidth();
            bgHeight = getWidth() / bgScale;
        } else {
            bgWidth = getWidth();
            bgHeight = getHeight();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        layoutParams.width = Math.round(bgWidth);
        layoutParams.height = Math.round(bgHeight);
        gpuImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams topImageLayoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        topImageLayoutParams.width = Math.round(bgWidth);
        topImageLayoutParams.height = Math.round(bgHeight);
        topImage.setLayoutParams(topImageLayoutParams);

        // After 100 ms, reloads the picture for a blur background, or the resource bitmap
        // otherwise, and rescales it to the new size; the whole reload is skipped if that bitmap
        // is null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (backgroundRes instanceof BlurBackgroundRes) {
                    if (imageBitmap != null) {
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(imageBitmap);
                        changeScale(imageBitmap);
                    }
                }else {
                    if (bgResBitmap != null){
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(bgResBitmap);
                        changeScale(bgResBitmap);
                    }
                }
            }
        },100);
    }


    /**
     * A blur resource is only recorded here and nothing is redrawn; its image appears through
     * setBlurBgGPUImage or the next setBgScale. Any other resource has its bitmap loaded now and
     * shown after 100 ms with noFilter alone, so it shows without blur.
     */
    public void changeBackground(BackgroundRes backgroundRes){
        this.backgroundRes = backgroundRes;
        if (!(backgroundRes instanceof BlurBackgroundRes)){
            bgResBitmap = backgroundRes.getLocalImageBitmap();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bgResBitmap != null){
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(bgResBitmap);
                        gpuImageView.setFilter(noFilter);
                        changeScale(bgResBitmap);
                    }
                }
            },100);
        }
    }
    /**
     * Goes back to resource 0, which setImageBitmap also uses for the blur background, showing the
     * picture through the blur group again; it does nothing before a picture is set.
     */
    public void setBlurBgGPUImage(){
        if (imageBitmap != null) {
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);
            gpuImageView.mGPUImage.deleteImage();
            gpuImageView.setImage(imageBitmap);
            gpuImageView.setFilter(groupFilter);
            changeScale(imageBitmap);
        }
    }

    /**
     * Resets noFilter's transform to identity, then scales x and y by one factor. Example: a
     * 1000x1000 view and a 2000x1000 bitmap give w = 1000/2000*1000 = 500, so scale = 1000/500 =
     * 2, making the 500-high fitted image reach the full 1000 height.
     */
    private void changeScale(Bitmap bitmap){
        float[]transformMatrix =new float[16];
        transformMatrix[0]= 1.0f;transformMatrix[1]= 0.0f;transformMatrix[2]= 0.0f;transformMatrix[3]= 0.0f;
        transformMatrix[4]= 0.0f;transformMatrix[5]= 1.0f;transformMatrix[6]= 0.0f;transformMatrix[7]= 0.0f;
        transformMatrix[8]= 0.0f;transformMatrix[9]= 0.0f;transformMatrix[10]= 1.0f;transformMatrix[11]= 0.0f;
        transformMatrix[12]= 0.0f;transformMatrix[13]= 0.0f;transformMatrix[14]= 0.0f;transformMatrix[15]= 1.0f;
        noFilter.setTransform(transformMatrix);
        float scale = 0;
        float scaleBitmap = (float)bitmap.getWidth()/bitmap.getHeight();
        if (bgScale < scaleBitmap) {
            float w = bgWidth / bitmap.getWidth() * bitmap.getHeight();
            scale = bgHeight / w;
        }else {
            float h = bgHeight / bitmap.getHeight() * bitmap.getWidth();
            scale = bgWidth / h;
        }
        Matrix.scaleM(transformMatrix, 0, scale, scale, 1);
        noFilter.setTransform(transformMatrix);
    }


    /**
     * Recycles both bitmaps, including the one the caller passed to setImageBitmap, so callers
     * must not use that bitmap afterwards.
     */
    public void release(){
        if (bgResBitmap != null && !bgResBitmap.isRecycled()){
            bgResBitmap.recycle();
        }
        bgResBitmap = null;
        if (imageBitmap != null && !imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
        imageBitmap = null;
    }

    /**
     * Without blurBackground the background is bgResBitmap. If that is null the background stays
     * transparent.
     */
    public Bitmap getResult(Bitmap bitmap, boolean blurBackground){
        Bitmap blurBgbitmap;
        if (blurBackground) {
            blurBgbitmap = getBlurBackground(0.5f, bitmap);
        }else {
            blurBgbitmap = bgResBitmap;
        }

        float bitmapScale = 1;
        if (bitmap != null){
            bitmapScale = (float) bitmap.getWidth() / bitmap.getHeight();
        }

        float bgBitmapScale = 1;
        if (blurBgbitmap != null){
            bgBitmapScale = (float) blurBgbitmap.getWidth() / blurBgbitmap.getHeight();
        }
        // The export width comes from SysConfig and the height follows bgScale; for example width
        // 1000 and bgScale 0.5 give height 2000.
        int imageWidth = SysConfig.getImageQuality();
        int imageHeight = Math.round(imageWidth / bgScale);
        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        if (blurBgbitmap != null && !blurBgbitmap.isRecycled()) {
            int bgBitmapLeft = 0;
            int bgBitmapTop = 0;
            int bgBitmapRight = blurBgbitmap.getWidth();
            int bgBitmapBottom = blurBgbitmap.getHeight();

            // Crops the background to the output ratio around its center. Example: a 1000x1000
            // background and a 1000x500 output give w = 500, so rows 250 to 750 are used; a
            // 1000x2000 output gives columns 250 to 750.
            if (bgBitmapScale < bgScale) {
                float w = imageHeight * ((float) blurBgbitmap.getWidth() / imageWidth);
                bgBitmapTop = (int) (blurBgbitmap.getHeight() - w)/2;
                bgBitmapBottom = (int) w + bgBitmapTop;
            }else {
                float h = imageWidth * ((float) blurBgbitmap.getHeight() / imageHeight);
                bgBitmapLeft = (int) (blurBgbitmap.getWidth() - h)/2;
                bgBitmapRight = (int) h + bgBitmapLeft;
            }
            canvas.drawBitmap(blurBgbitmap, new Rect(bgBitmapLeft, bgBitmapTop, bgBitmapRight, bgBitmapBottom), new RectF(0, 0, imageWidth, imageHeight), null);
        }
        float resultBitmapWidth;
        float resultBitmapHeight;
        // Fits the picture inside the output. Example: a 2000x1000 picture on a 1000x1000 output
        // is drawn 1000x500 with its top at 250. A null picture counts as ratio 1 and is not
        // drawn.
        if (bgScale > bitmapScale) {
            resultBitmapHeight = imageHeight;
            resultBitmapWidth = imageHeight * bitmapScale;
        }else if(bgScale < bitmapScale){
            resultBitmapWidth = imageWidth;
            resultBitmapHeight = imageWidth / bitmapScale;
        }else {
            resultBitmapWidth = imageWidth;
            resultBitmapHeight = imageHeight;
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF((imageWidth - resultBitmapWidth)/2, (imageHeight - resultBitmapHeight)/2, resultBitmapWidth + ((imageWidth - resultBitmapWidth))/2, resultBitmapHeight + ((imageHeight - resultBitmapHeight))/2), null);
        }

        return resultBitmap;
    }

    /**
     * Center-crops to 200x200 first, so every blurred background is small and square. An
     * OutOfMemoryError there leaves it null, and then null is returned.
     */
    public Bitmap getBlurBackground(float alpha, Bitmap imageBitmap){
        Bitmap bitmap = null;
        try{
            bitmap = BitmapCrop.cropCenterScaleBitmap(imageBitmap, 200, 200);
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }

        if (alpha != 0 && bitmap != null) {
            // Radius grows with alpha: 0.5 gives 27, and alpha 0 skips blurring.
            int blurSize = (int) (alpha * 55);
            //模糊
            try {
                bitmap = FastBlurFilter.blur(bitmap, blurSize, true);
            }catch (Exception e){
                // If blurring throws, the crop is downsampled to half its width instead, and a
                // failure there is retried once; if both fail, the unblurred crop is kept.
                try {
                    bitmap = BitmapUtil.sampeMinZoomFromBitmap(bitmap, bitmap.getWidth() / 2);
                }catch (Exception ex){
                    try {
                        bitmap = BitmapUtil.sampeMinZoomFromBitmap(bitmap, bitmap.getWidth() / 2);
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            //添加遮罩
            Canvas canvas = new Canvas(bitmap);
            // White wash at alpha 51 of 255, that is 20%, drawn in place on the blurred bitmap.
            canvas.drawColor(Color.argb((int) (0.2f * 255), 255, 255, 255));
        }
        return bitmap;
    }
}
