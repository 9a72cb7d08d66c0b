/*
 * Acts as a VideoPlayObserver that never takes frames from the player: the bitmap and YUV
 * callbacks do nothing, and update only asks mGPUImage to render again, so the picture and filter
 * already set on the view are drawn anew.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.player.VideoPlayObserver;
import mobi.alriro.lib.filter.gpu.GPUImageView;

/**
 * The slideshow preview. Pictures arrive through setImage; each player step only redraws.
 */
public class PicGPUImageView extends GPUImageView implements VideoPlayObserver {

    public PicGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update() {
        mGPUImage.requestRender();
    }

    @Override
    public void updateFrame(Bitmap nextFrame) {
    }

    @Override
    public void updateFrameToYUV(ByteBuffer[] yuvBuff, int width, int height) {
    }
}
