/*
 * Inflates four buttons and hands them all the same listener, which tells them apart by view id.
 * super.setOnClickListener is not called, so the panel itself takes no clicks.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;

/**
 * The trim screen's direction panel: rotate left, rotate right, mirror and flip. The listener
 * given to setOnClickListener gets each button's click and tells them apart by id.
 */
public class CropVideoDirectionBottomView extends FrameLayout {

    private static final int[] BUTTON_IDS = {R.id.btn_direction_left, R.id.btn_direction_right,
            R.id.btn_direction_mirror, R.id.btn_direction_flip};

    public CropVideoDirectionBottomView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_crop_video_direction_bottom, this, true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // A listener set again replaces the previous one on every button.
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(l);
        }
    }
}
