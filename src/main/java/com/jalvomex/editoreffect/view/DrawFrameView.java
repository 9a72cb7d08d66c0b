/*
 * Draws the project's frame overlay parts for the current playback time. setVideoProject makes the
 * view iterate the list returned by the project's getFramePartList. playTime stores the time and
 * requests a redraw, and onDraw then draws each FramePart whose contains check accepts that time.
 * createFramePart picks a FramePart subclass from substrings of the resource path, sizes it to
 * this view and adds it to the project.
 */
package com.jalvomex.editoreffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HatFramePart;
import mobi.alriro.ffplayerlib.frame.LightFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MOMFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.RabbitFramePart;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.frame.StarFramePart;

public class DrawFrameView extends View {
    /**
     * Last time passed to playTime; 0 until the first call.
     */
    private long nowTime;
    private VideoProject videoProject;
    private List<PartInterface> framePartList;
    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        // Starts empty so an onDraw before setVideoProject draws nothing.
        framePartList = new ArrayList<>();
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        framePartList = videoProject.getFramePartList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PartInterface partInterface : framePartList) {
            // Entries that are not FramePart are skipped.
            if (partInterface instanceof FramePart) {
                if (partInterface.contains(nowTime)) {
                    FramePart framePart = (FramePart) partInterface;
                    framePart.draw(canvas,nowTime);
                }
            }
        }
    }
    public void release(){

    }
    public void playTime(long time) {
        this.nowTime = time;
        // invalidate schedules a redraw, so onDraw runs later with the new time.
        invalidate();
    }

    /**
     * Branch order matters: a path containing 15.webp becomes a LoveFramePart and never reaches
     * the generic .webp branch, and rain.webp becomes a RainFramePart because rain is tested
     * before .webp. getWidth and getHeight are 0 until layout, so the size passed in is real only
     * after the view has been laid out.
     */
    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime) {
        FramePart part = null;
        String framePath = frameRes.getFramePath();
        if (framePath.contains("15.webp")) {
            part = new LoveFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        } else if (framePath.contains("11.webp")) {
            part = new MonochGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        } else if (framePath.contains("12.webp") || framePath.contains("13.webp")) {
            part = new DropGifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        } else if (framePath.contains("rain")) {
            part = new RainFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        } else if (framePath.contains("star")) {
            part = new StarFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        } else if (framePath.contains("light")) {
            part = new LightFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        } else if(framePath.contains("hat")){
            part = new HatFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight());
        } else if(framePath.contains("rabbit")){
            part = new RabbitFramePart(RightVideoApplication.PhoneWidth(), startTime, endTime,getWidth(),getHeight(),framePath);
        }else if(framePath.contains("mom")){
            part = new MOMFramePart(RightVideoApplication.PhoneWidth(), getContext(), startTime, endTime,getWidth(),getHeight());
        }else if (framePath.contains(".webp")) {
            part = new GifFramePart(RightVideoApplication.PhoneWidth(), getContext(), frameRes.getFramePath(), startTime, endTime,getWidth(),getHeight());
        }
        // When no substring matches, part stays null and that null is passed to addFramePart and
        // returned.
        videoProject.addFramePart(part);
        return part;
    }
}
