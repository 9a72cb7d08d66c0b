/*
 * Draws a trim bar with two thumb bitmaps placed at the start and end times, scaled from the time
 * range to pixels across viewWidth, and a stroked frame between them. A drag that begins on a
 * thumb converts the finger's pixel movement back into time and moves that thumb. Each accepted
 * move keeps start below end and both inside 0..totalTime, reports the new value through the
 * listener and redraws. totalTime and viewWidth come only from their setters and must be set
 * before the view draws or is dragged.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editoreffect.R;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * TrimVideoControlView
 * 剪裁视频界面控制条
 */

public class TrimVideoControlView extends View {
    private long totalTime; //视频总时间
    private int viewWidth; // view的宽度

    private long startTime; //开始剪裁时间
    private long endTime; //结束剪裁时间
    private long playTime; //播放到的时间

    /**
     * Bitmaps are drawn scaled into the thumb rectangles, so their own pixel size does not matter.
     */
    private Bitmap sThumbBitmap, eThumbBitmap;
    /**
     * Recomputed on every onDraw and reused by onTouchEvent for hit testing, so a touch is tested
     * against the positions of the last draw.
     */
    private RectF sThumbRect, eThumbRect;
    private RectF frameRect;

    /**
     * X of the last accepted touch point; it is not updated when a move is rejected, so the next
     * move is measured from the last position that was applied.
     */
    private float touchX;
    private boolean touchFlag;
    /**
     * 1 drags the start thumb and 2 the end thumb; a touch-down that misses both leaves it
     * unchanged, but the false return then ends that gesture.
     */
    private int moveThumb;

    private Paint framePaint;
    private Paint playPaint;

    private TrimControlListener listener;

    private int lifeColor = Color.parseColor("#FF00CA");

    /**
     * Given in dp and converted to pixels in place by iniView, so iniView must run only once per
     * instance.
     */
    private int thumbHeight = 60;

    private int thumbWidth = 14;

    private int strokeWidth = 2;

    public TrimVideoControlView(Context context) {
        super(context);
        iniView();
    }

    public TrimVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        thumbWidth = ScreenInfoUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = ScreenInfoUtil.dip2px(getContext(), thumbHeight);
        strokeWidth = ScreenInfoUtil.dip2px(getContext(),strokeWidth);

        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(lifeColor);
        framePaint.setStrokeWidth(strokeWidth);

        playPaint = new Paint();
        playPaint.setStyle(Paint.Style.FILL);
        playPaint.setColor(lifeColor);
        playPaint.setStrokeWidth(strokeWidth);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
        frameRect = new RectF();

        sThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_trimvideo_left);
        eThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_trimvideo_right);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Divides in double so the ratio is not truncated to zero; e.g. start 2000, end 8000,
        // total 10000 and width 500 give sx 100 and ex 400.
        float sx = (float) ((double) startTime / totalTime) * viewWidth;
        float ex = (float) ((double) endTime / totalTime) * viewWidth;

        // The start thumb extends right from sx and the end thumb extends left from ex, so both
        // stay between the two trim points.
        sThumbRect.set(sx, 0, sx + thumbWidth, thumbHeight);
        eThumbRect.set(ex - thumbWidth, 0, ex, thumbHeight);
        // Insets the frame by half a thumb sideways and half a stroke vertically, so its lines run
        // through the thumb centres and the stroke stays within the thumb height.
        frameRect.set(sx + thumbWidth / 2, strokeWidth / 2,
                ex - thumbWidth / 2, thumbHeight - strokeWidth / 2);

        canvas.drawRect(frameRect, framePaint);
        canvas.drawBitmap(sThumbBitmap, new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()),
                sThumbRect, null);
        canvas.drawBitmap(eThumbBitmap, new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()),
                eThumbRect, null);
    }

    public interface TrimControlListener {
        void onChangeStart(long time);

        void onChangeEnd(long time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Widens both thumb hit areas by 3dp on each side; the end thumb is tested first, so
            // it wins where the two overlap.
            int touchOffset = ScreenInfoUtil.dip2px(getContext(), 3);
            RectF currStartThumb = new RectF(sThumbRect);
            currStartThumb.left = currStartThumb.left - touchOffset;
            currStartThumb.right = currStartThumb.right + touchOffset;
            RectF currEndThumb = new RectF(eThumbRect);
            currEndThumb.left = currEndThumb.left - touchOffset;
            currEndThumb.right = currEndThumb.right + touchOffset;

            if (currEndThumb.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            } else if (currStartThumb.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Converts the pixel delta to time; e.g. width 500, total 10000 and a 25px move give
            // 500.
            float moveX = event.getX() - touchX;
            double moveTime = (moveX / viewWidth) * totalTime;
            if (moveThumb == 1) {
                // A start position is accepted only in [0, endTime), and the cast below drops any
                // fractional time.
                if (0 <= startTime + moveTime && startTime + moveTime < endTime) {
                    startTime = (long) (startTime + moveTime);
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }
            } else if (moveThumb == 2) {
                // An end position is accepted only in (startTime, totalTime].
                if (totalTime >= endTime + moveTime && endTime + moveTime > startTime) {
                    endTime = (long) (endTime + moveTime);
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            }
            // Redraws on every move, including rejected ones.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
        }
        // Returns true for a touch-down on a thumb and for every move, which keeps the rest of the
        // gesture coming to this view; it returns false on release and on a miss.
        return touchFlag;
    }

    public void setListener(TrimControlListener listener) {
        this.listener = listener;
    }

    /**
     * These setters do not call invalidate, so new values appear on the next redraw.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setPlayTime(long time) {
        this.playTime = time;
        invalidate();
    }
}
