/*
 * Inflates a bottom toolbar with five buttons and applies the application typeface to five labels
 * when SysConfig.isChina is false. It routes one click listener to the container and to all five
 * buttons, so a single handler can tell them apart by view id. Only the Context constructor is
 * declared, so the view is built in code; XML inflation needs the two-argument constructor.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.activity.SysConfig;
import com.jalvomex.editoreffect.application.RightVideoApplication;

/**
 * VideoBottomView
 *
 */

public class VideoBottomView extends FrameLayout {
    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this FrameLayout, which
        // the findViewById calls below rely on.
        layoutInflater.inflate(R.layout.view_video_bottom, this, true);

        if (!SysConfig.isChina){
            ((TextView)this.findViewById(R.id.txt_touch)).setTypeface(RightVideoApplication.TextFont);
            ((TextView)this.findViewById(R.id.txt_sticker)).setTypeface(RightVideoApplication.TextFont);
            ((TextView)this.findViewById(R.id.txt_effect)).setTypeface(RightVideoApplication.TextFont);
            ((TextView)this.findViewById(R.id.txt_frame)).setTypeface(RightVideoApplication.TextFont);
            ((TextView)this.findViewById(R.id.txt_music)).setTypeface(RightVideoApplication.TextFont);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Also sets the listener on the container itself; passing null clears it from the
        // container and all five buttons.
        super.setOnClickListener(l);

        findViewById(R.id.btn_touch).setOnClickListener(l);
        findViewById(R.id.btn_sticker).setOnClickListener(l);
        findViewById(R.id.btn_effect).setOnClickListener(l);
        findViewById(R.id.btn_frame).setOnClickListener(l);
        findViewById(R.id.btn_music).setOnClickListener(l);
    }
}
