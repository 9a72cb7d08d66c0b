/*
 * Inflates the button bar layout into itself. setOnClickListener is overridden to attach the one
 * listener to every id in BUTTON_IDS rather than to the frame, so a tap on the frame outside the
 * buttons reports nothing.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;

/**
 * The slideshow setup's per-photo bar: duration, mirror, flip, rotate, copy and OK. The listener
 * given to setOnClickListener gets each button's click and tells them apart by id.
 */
public class SinglePhotoEditView extends FrameLayout {

    private static final int[] BUTTON_IDS = {R.id.crop_selected_time_btn, R.id.crop_selected_mirror_btn,
            R.id.crop_selected_filp_btn, R.id.crop_selected_rotate_btn, R.id.crop_selected_copy_btn,
            R.id.crop_selected_ok_btn};

    public SinglePhotoEditView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_single_photo_edit, this, true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int id : BUTTON_IDS) {
            // Each id must exist in the inflated layout, or findViewById returns null and this
            // throws.
            findViewById(id).setOnClickListener(l);
        }
    }
}
