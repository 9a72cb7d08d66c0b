/*
 * Shows a horizontal strip of thumbnails from a project's first video part, with a cursor that
 * marks the play position and a ShowPartTimeView that tracks parts on the same timeline. Play time
 * comes in through setProgress and goes out through PlaySeekListener.onPlaySeek when the user
 * drags the cursor or taps elsewhere on the strip. The touch handlers and setProgress share
 * touchFlag, so playback updates are ignored while a drag is in progress. updateCursor turns
 * playTime into a pixel position from the strip width, moves the cursor and pushes the time to the
 * part view.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.adapters.PreviewAdapter;

import java.util.List;

import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoSeekView extends FrameLayout {

    /**
     * cursorRect holds the cursor's current bounds and is refreshed by updateCursor;
     * cursorTouchRect is a widened copy used for hit tests.
     */
    private RectF cursorRect, cursorTouchRect;
    private int cursorWidth = 6, cursorHeight = 45;
    private View cursor;
    private RecyclerView recyclerView;
    private ShowPartTimeView partTimeView;
    private PreviewAdapter previewAdapter;

    private int viewWidth;

    private long totalTime;
    private long playTime;
    private float touchX;


    /**
     * 焦点判断
     */
    boolean touchFlag = false;
    /**
     * Set when a gesture starts on the cursor, so that the up handler in onInterceptTouchEvent
     * does not treat the drag as a tap-to-seek.
     */
    boolean isContain = false;

    public VideoSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_seek, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cursor = findViewById(R.id.cursor);
        partTimeView = (ShowPartTimeView) findViewById(R.id.show_part_time_view);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // padding is declared further down, but its initializer runs before the constructor body,
        // so the 5 dp value is converted to pixels here.
        padding = ScreenInfoUtil.dip2px(getContext(), padding);
        cursorWidth = ScreenInfoUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = ScreenInfoUtil.dip2px(getContext(), cursorHeight);
        cursorRect = new RectF();
        cursorTouchRect = new RectF();
    }

    public void setData(VideoProject videoProject) {
        VideoPart part = videoProject.getVideoPart(0);
        if (part != null) {
            previewAdapter = new PreviewAdapter(getContext(), part, part.getVideoSource().getPreviewsGrabber());
            // The screen width minus padding on both sides is split into 11 equal thumbnails; e.g.
            // a 1080 px screen with 15 px padding gives (1080 - 30) / 11 = 95 px each.
            int itemWidth = (ScreenInfoUtil.screenWidth(getContext()) - padding * 2) / 11;
            previewAdapter.setThumbWidth(itemWidth);
            previewAdapter.setThumbHeight(ScreenInfoUtil.dip2px(getContext(), 35));
            previewAdapter.setThumbCount(11);
            recyclerView.setAdapter(previewAdapter);
        }
        totalTime = Math.round(videoProject.getLengthInTime());
        partTimeView.setTotalTime(totalTime);
    }

    /**
     * Skipped while touchFlag is set, so the player's own progress does not pull the cursor away
     * from the user's finger.
     */
    public void setProgress(long updatePlayTimeValue) {
        if (!touchFlag) {
            this.playTime = updatePlayTimeValue;
            updateCursor();
        }
    }

    public PartInterface getSeletDelPart() {
        return partTimeView.getSelectPart();
    }

    public void setPartList(List<? extends PartInterface> partList) {
        partTimeView.setPartList(partList);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The hit area is the cursor widened by 30 dp on each side. A hit intercepts the gesture,
        // so the events that follow go to onTouchEvent for dragging.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int dis = ScreenInfoUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= dis;
            cursorTouchRect.right += dis;
            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;

                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = false;
                // On a miss, touchX is placed at the cursor's current x, so that the up event
                // seeks by the distance from the cursor to the tap point.
                touchX = (float) (playTime / (double) totalTime) * viewWidth + padding;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isContain) {
                // Tap-to-seek example: viewWidth 1000, totalTime 10000, playTime 2000 and padding
                // 15 put touchX at 215. An up at x 715 adds 500 / 1000 * 10000 = 5000, so playTime
                // becomes 7000. A result outside the range 0 to totalTime is ignored.
                double addTime = (event.getX() - touchX) / viewWidth * totalTime;
                if (0 <= playTime + addTime && playTime + addTime < totalTime) {
                    playTime += addTime;
                    touchX = event.getX();
                    if (seekListener != null) {
                        seekListener.onPlaySeek(playTime);
                        // In this path the cursor is redrawn only when a listener is set.
                        updateCursor();

                    }
                }
            }

            touchFlag = false;
            if (isContain) {
                isContain = false;
            }
        }
        // Returning true keeps the gesture in this view once the cursor has been hit; returning
        // false lets the children, such as the thumbnail list, handle it.
        return touchFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int dis = ScreenInfoUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= dis;
            cursorTouchRect.right += dis;
            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;

                touchFlag = true;
                touchX = event.getX();
            } else {
                // Returning false on a down outside the cursor means Android sends no further
                // events of that gesture to this method.
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Each move adds the time for the finger's travel since the last accepted point, and
            // the compound assignment truncates the result to whole milliseconds. A step that
            // would leave the range 0 to totalTime is dropped and touchX is kept, so the next step
            // is measured from the last accepted point.
            double addTime = (event.getX() - touchX) / viewWidth * totalTime;
            if (0 <= playTime + addTime && playTime + addTime < totalTime) {
                playTime += addTime;
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            touchFlag = false;
            if (isContain) {
                isContain = false;
            }
        }
        updateCursor();
        return touchFlag;
    }


    private int padding = 5;

    /**
     * The cursor is centred on x = playTime / totalTime * strip width + padding; e.g. 5000 of
     * 10000 on a 1000 px strip with 15 px padding gives x = 515. The listener is also told whether
     * the part view has a selected part, which shows or hides a delete button.
     */
    public void updateCursor() {
        viewWidth = recyclerView.getWidth();
        float x = (float) (playTime / (double) totalTime) * viewWidth;
        x += padding;
        cursorRect.set(x - cursorWidth / 2, 0, x + cursorWidth / 2, cursorHeight);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        param.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(param);
        partTimeView.setPlayTime(playTime);
        if(seekListener != null) seekListener.onDelButtonState(partTimeView.getSelectPart() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        partTimeView.invalidate();
    }

    private PlaySeekListener seekListener;

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }
}
