/*
 * Inflates the four ratio buttons into itself. setOnClickListener wraps the caller's listener once
 * per button, so every click first stores the chosen position in the static selectedPos, then
 * re-marks the buttons, then forwards the click. The constructor marks the stored choice, so a
 * reopened panel shows the last pick.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;

/**
 * The canvas ratio panel: Original, 1:1, 4:5 and 16:9. The listener given to setOnClickListener
 * gets each button's click and tells them apart by id; the panel highlights the last choice.
 */
public class CropPicScaleBottomView extends FrameLayout {

    private static final int[] BUTTON_IDS = {R.id.btn_canvas_ori, R.id.btn_canvas_11,
            R.id.btn_canvas_45, R.id.btn_canvas_169};

    /**
     * The highlighted button, counted from 1 in the order above (Original = 1, 1:1 = 2). Static so
     * it survives closing the panel; each screen resets it to its own default when it is
     * destroyed. The first opening shows the slideshow's default, 1:1.
     */
    public static int selectedPos = 2;

    public CropPicScaleBottomView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_crop_pic_scale_bottom, this, true);
        updateSelected();
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The caller's listener is attached only to the buttons. super.setOnClickListener is not
        // called, so the panel itself takes no clicks.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // pos starts at 1. The 4:5 button, at index 2, stores 3.
            final int pos = i + 1;
            findViewById(BUTTON_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPos = pos;
                    updateSelected();
                    // Called after the highlight is updated, so the listener already sees the new
                    // selectedPos.
                    l.onClick(v);
                }
            });
        }
    }

    private void updateSelected() {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // Exactly one button is marked while selectedPos is between 1 and 4. Any other value
            // marks none.
            findViewById(BUTTON_IDS[i]).setSelected(i + 1 == selectedPos);
        }
    }
}
