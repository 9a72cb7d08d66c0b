/*
 * Shows the pictures of a VideoProject in a SizeView while a SlideshowPlayer drives playback.
 * setVideoProject must come first: it builds the player and shows picture 0. play, stop, pause,
 * seek and preview calls do nothing until a player exists, while setVideoPlayListener and the
 * bitmap update methods need the project and player already set. The wrapped play listener swaps
 * the shown picture whenever the project maps the playback time to a different picture, and
 * isBlur, set by changeBackground, decides whether the blurred background is rebuilt after each
 * swap and is passed on by getResult.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;

import java.util.ArrayList;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.VideoPlayObserver;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

public class CropPicPlayView extends FrameLayout {
    private SizeView sizeView;
    private VideoProject videoProject;
    private SlideshowPlayer slideshowPlayer;
    /**
     * Index of the picture on screen; starts at 0 to match the picture setVideoProject shows.
     */
    private int curPicPos=0;
    /**
     * Blur is the default background until changeBackground receives a non-blur resource.
     */
    private boolean isBlur=true;
    public CropPicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public CropPicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true so the layout's children become children of this view and
        // findViewById below can find size_view.
        inflater.inflate(R.layout.view_crop_pic_play, this,true);

        sizeView = (SizeView) findViewById(R.id.size_view);

    }
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        // The player is built before the first picture is shown; setVideoProject must run before
        // any call that reads videoProject.
        createPlayer();
        sizeView.setImageBitmap(this.videoProject.getPicPart(0).getBitmap(),true);
    }
    public void createPlayer(){
        ArrayList<VideoPlayObserver> observerList = new ArrayList<>();
        // Each call builds a fresh player over the current project with an empty observer list;
        // autoplay is set before iniData.
        slideshowPlayer=new SlideshowPlayer(videoProject, observerList);
        slideshowPlayer.setAutoPlay(true);
        slideshowPlayer.iniData();
    }
    public void play(){
        if(slideshowPlayer==null)
            return;
        slideshowPlayer.play();
    }
    public void stop() {
        if(slideshowPlayer==null)
            return;
        slideshowPlayer.stop();
    }
    public void pause() {
        if(slideshowPlayer==null)
            return;
        slideshowPlayer.pause();
    }
    /**
     * Replays by seeking to progress 0; curPicPos is not reset here and is corrected by the next
     * playTime callback.
     */
    public void playBack(){
        setPlayProgress(0);
    }
    /**
     * Dereferences slideshowPlayer without a check, so setVideoProject must have run. Every
     * callback forwards to the given listener, and only playTime adds work.
     */
    public void setVideoPlayListener(VideoPlayListener playListener){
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
            public void playProgress(int progress) {
                playListener.playProgress(progress);
            }

            @Override
            public void playTime(long time, String transTime) {
                playListener.playTime(time,transTime);
                // The picture is reloaded only when the index changes: with picture 0 shown and a
                // time that maps to 1, curPicPos becomes 1, picture 1 is loaded and the blur is
                // rebuilt, while later times still mapping to 1 do nothing.
                int picPos=videoProject.getCurPicPos(time);
                if(curPicPos!=picPos){
                    curPicPos=picPos;
                    sizeView.setImageBitmap(videoProject.getPicPart(curPicPos).getBitmap(),false);
                    if(isBlur){
                        sizeView.setBlurBgGPUImage();
                    }
                }
            }

            @Override
            public void playTimeInPart(int partIndex, double time) {
                playListener.playTimeInPart(partIndex,time);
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
    public boolean isPreview(){
        if(slideshowPlayer!=null){
            return slideshowPlayer.isPreview();
        }
        return false;
    }
    public void setPlayProgress(int progress) {
        if(slideshowPlayer==null)
            return;
        slideshowPlayer.setPlayProgress(progress);
    }

    public void setPreviewFrameNumber(int pos) {
        if(slideshowPlayer==null)
            return;
        slideshowPlayer.setPreviewFrameNumber(pos);
    }

    public void setViewScale(float scale) {
        sizeView.setBgScale(scale);
    }

    /**
     * A blur resource sets the flag and rebuilds the blurred background from the current image;
     * any other resource goes to the SizeView and clears the flag, so later picture swaps no
     * longer rebuild blur.
     */
    public void changeBackground(BackgroundRes backgroundRes){
        if(backgroundRes instanceof BlurBackgroundRes){
            isBlur=true;
            sizeView.setBlurBgGPUImage();
        }else {
            isBlur=false;
            sizeView.changeBackground(backgroundRes);
        }
    }
    public Bitmap getResult(Bitmap bitmap){
        return sizeView.getResult(bitmap,isBlur);
    }

    /**
     * Returns to the first picture and reloads it, rebuilding blur when selected.
     */
    public void updateBitmap() {
        curPicPos=0;
        sizeView.setImageBitmap(videoProject.getPicPart(curPicPos).getBitmap(),false);
        if(isBlur){
            sizeView.setBlurBgGPUImage();
        }
    }
    /**
     * Reloads the picture at the current index without moving position, for example after that
     * picture's bitmap changed.
     */
    public void updateCurBitmap() {
        sizeView.setImageBitmap(videoProject.getPicPart(curPicPos).getBitmap(),false);
        if(isBlur){
            sizeView.setBlurBgGPUImage();
        }
    }
    public void release(){
        sizeView.release();
    }
}
