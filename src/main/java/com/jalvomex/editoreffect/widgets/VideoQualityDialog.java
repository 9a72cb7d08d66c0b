/*
 * Lets the user pick an output resolution and writes the matching output size and bitrate into the
 * given VideoProject. onCreate binds the views, hides the resolution buttons that are too large
 * for the screen width, and sets a starting size through showMbps. showMbps places the project's
 * bitrate between minMbps and the size's bitRate according to bitQualityScale. The buttons are
 * only bound in onCreate, so setOnClickListener and setSelectQuality work only after the dialog
 * has been created or shown.
 */
package com.jalvomex.editoreffect.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.activity.SysConfig;
import com.jalvomex.editoreffect.application.RightVideoApplication;

import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoQualityDialog extends Dialog {

    private RelativeLayout btn1080p;
    private RelativeLayout btn640p;
    private RelativeLayout btn720p;
    private VideoProject videoProject;
    private TextView txt640p;
    private TextView txt720p;
    private TextView txt1080p;
    private TextView txt_dialog_quality;
    /**
     * Lower end of the bitrate range; showMbps always places the output bitrate between this value
     * and maxMbps.
     */
    private int minMbps = 100000;
    private int maxMbps;
    private float nowMbps;

    /**
     * Starts at 1.0, so the first showMbps call in onCreate sets the bitrate to the size's full
     * bitRate; onCreate then lowers it to 0.63 for that size and for every later showMbps call.
     */
    private float bitQualityScale = 1.0f;

    public VideoQualityDialog(Context context, VideoProject videoProject, int themeResId) {
        super(context, themeResId);
        this.videoProject = videoProject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality);
        btn640p = (RelativeLayout) findViewById(R.id.btn_640p);
        btn720p = (RelativeLayout) findViewById(R.id.btn_720p);
        btn1080p = (RelativeLayout) findViewById(R.id.btn_1080p);
        txt640p = (TextView) findViewById(R.id.btn_640p_txt);
        txt720p = (TextView) findViewById(R.id.btn_720p_txt);
        txt1080p = (TextView) findViewById(R.id.btn_1080p_txt);
        txt_dialog_quality = (TextView) findViewById(R.id.txt_dialog_quality);

        txt640p.setTypeface(RightVideoApplication.TextFont);
        txt720p.setTypeface(RightVideoApplication.TextFont);
        txt1080p.setTypeface(RightVideoApplication.TextFont);
        txt_dialog_quality.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            txt_dialog_quality.getPaint().setFakeBoldText(true);
        }
        // Screens up to 640 px wide offer only 640p, and screens up to 960 px hide only 1080p;
        // 720p is the starting size in both wider cases.
        if (ScreenInfoUtil.screenWidth(getContext()) <=640) {
            showMbps(VideoOutputSize.DPI_640);
            btn1080p.setVisibility(View.GONE);
            btn720p.setVisibility(View.GONE);
        }else if(ScreenInfoUtil.screenWidth(getContext()) <=960){
                btn1080p.setVisibility(View.GONE);
            showMbps(VideoOutputSize.DPI_720);
        }else {
            showMbps(VideoOutputSize.DPI_720);
        }

        bitQualityScale = 0.63f;
        // Recomputed because showMbps above ran with scale 1.0 and left maxMbps at that size's
        // bitRate; e.g. a bitRate of 2,100,000 gives (2,100,000 - 100,000) * 0.63 + 100,000 =
        // 1,360,000.
        nowMbps = (maxMbps - minMbps) * bitQualityScale;
        nowMbps += minMbps;
        videoProject.setOutBitrate(Math.round(nowMbps));
        videoProject.setMediaCodecQuality(4);
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn640p.setOnClickListener(onClickListener);
        btn720p.setOnClickListener(onClickListener);
        btn1080p.setOnClickListener(onClickListener);
    }

    /**
     * Clears the selected state on all three buttons and then selects only the given view.
     */
    public void setSelectQuality(View view) {
        btn640p.setSelected(false);
        btn720p.setSelected(false);
        btn1080p.setSelected(false);
        view.setSelected(true);
    }

    /**
     * Keeps maxMbps at this size's bitRate so that later rescaling, as in onCreate, measures from
     * it.
     */
    public void showMbps(VideoOutputSize dpi) {
        maxMbps = dpi.bitRate;
        nowMbps = (maxMbps - minMbps) * bitQualityScale;
        nowMbps += minMbps;

        videoProject.setOutBitrate(Math.round(nowMbps));
        videoProject.setOutputSize(dpi);
    }

}
