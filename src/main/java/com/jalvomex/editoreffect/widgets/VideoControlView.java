/*
 * Inflates a header bar that shows the current and total time as text and has a play-back button.
 * The current time string is also cached, so getNowTime returns exactly what was last set rather
 * than reading the TextView.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

/**
 * VideoControlView
 * 视频播放头部的控制界面
 *
 */

public class VideoControlView extends FrameLayout {
    private TextView nowTime;
    private TextView totalTime;
    /**
     * Null until setNowTime is first called.
     */
    private String nowTimeStr;

    public VideoControlView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_control, this, true);

        nowTime = (TextView) findViewById(R.id.txt_now_time);
        totalTime = (TextView) findViewById(R.id.txt_total_time);
    }

    public void setNowTime(String nowTime) {
        this.nowTimeStr = nowTime;
        this.nowTime.setText(nowTime);
    }

    public void setTotalTime(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    /**
     * Does not call super, so only the play-back button receives the listener and the container
     * itself stays without one.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        findViewById(R.id.btn_play_back).setOnClickListener(l);
    }

    public String getNowTime(){
        return this.nowTimeStr;
    }
}
