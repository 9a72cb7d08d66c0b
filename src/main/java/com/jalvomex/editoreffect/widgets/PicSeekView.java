/*
 * A cursor marks playback position across the screen width at playTime/totalTime. setProgress
 * moves the cursor only while the user is not touching. Touches change playTime and report every
 * change through seekListener. Grabbing near the cursor drags it; a touch elsewhere makes the
 * release jump to the finger, measured from the cursor. setTotalTime supplies the divisor for
 * every position.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 视频播放的时候 指示进度
 */

public class PicSeekView extends FrameLayout {
    private View cursor;
    // 光标
    private RectF cursorRect;
    // 光标点击区域
    private RectF cursorTouchRect;

    private int padding = 5;
    private int cursorWidth = 16;
    private int cursorHeight = 40;
    boolean touchFlag = false;
    boolean isContain = false;
    private long playTime;
    private long totalTime;
    private int viewWidth;

    private PlaySeekListener seekListener;
    private float touchX;

    public PicSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pic_seek, this, true);
        cursor = findViewById(R.id.cursor);
        // The dp defaults are converted to pixels exactly once, in each constructor's call.
        padding = ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth = ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dip2px(getContext(), cursorHeight);
        cursorRect = new RectF();
        cursorTouchRect = new RectF();
    }

    public void setProgress(long timestamp) {
        // While a gesture is active, playback updates are ignored so they do not pull the cursor
        // away from the finger.
        if (!touchFlag) {
            playTime = timestamp;
            updateCursor();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is widened by 30 dp on each side horizontally only. Vertically it stays
            // the cursor's height.
            int cursorTouchPadding = ScreenInfoUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= cursorTouchPadding;
            cursorTouchRect.right += cursorTouchPadding;
            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = true;
                // Anchors the gesture at the cursor's x position, so the release measures the
                // distance from the cursor to the finger.
                touchX = (float) ((double) playTime / totalTime) * viewWidth;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // The drag is relative: the finger's shift in x, as a fraction of the width, times
            // totalTime. A step that would leave [0, totalTime) is dropped and touchX is kept, so
            // the next move measures from the last accepted point.
            double time = (event.getX() - touchX) / viewWidth * totalTime;

            if (0 <= playTime + time && playTime + time < totalTime) {
                playTime += time;
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isContain) {
                // Tap example: width 1080, total 10000, playTime 2000 puts the cursor at x = 216.
                // Releasing at x = 540 adds 324/1080 × 10000 = 3000, so playTime becomes 5000.
                double time = (event.getX() - touchX) / viewWidth * totalTime;
                if (0 <= playTime + time && playTime + time < totalTime) {
                    playTime += time;
                    touchX = event.getX();
                    if (seekListener != null) {
                        seekListener.onPlaySeek(playTime);
                    }
                }
            }
            touchFlag = false;
            if (isContain) {
                isContain = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchFlag = false;
            isContain = false;
        }
        updateCursor();
        // Returns true on down and move, so this view keeps receiving the gesture. It returns
        // false after up or cancel.
        return touchFlag;
    }

    // 更新 cursorRect
    public void updateCursor() {
        // Positions are measured against the screen width, not this view's measured width.
        // viewWidth is refreshed here and then reused by touch handling.
        viewWidth = ScreenInfoUtil.screenWidth(getContext());
        float x = (float) ((double) playTime / totalTime) * viewWidth;
        // The rectangle is centred on x and also serves as the touch hit area. Only its left edge
        // is applied, as the cursor's left margin.
        cursorRect.set(x - cursorWidth / 2, 0, x + cursorWidth / 2, cursorHeight);
        LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
        lp.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(lp);
    }

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
