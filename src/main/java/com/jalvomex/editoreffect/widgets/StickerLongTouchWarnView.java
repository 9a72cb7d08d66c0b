/*
 * Inflates the hint layout and gives its text the app's shared font. release() removes the
 * inflated children, after which the view shows nothing.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;

/**
 * Full-screen hint, shown once after the first cutout sticker, on how a held sticker follows the
 * finger. The editor closes it on any tap through setOnClickListener.
 */
public class StickerLongTouchWarnView extends FrameLayout {

    public StickerLongTouchWarnView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sticker_long_touch_warn, this, true);
        ((TextView) findViewById(R.id.txt_hint)).setTypeface(RightVideoApplication.TextFont);
    }

    public void release() {
        // This does not detach the view from its parent; the caller still removes it.
        removeAllViews();
    }
}
