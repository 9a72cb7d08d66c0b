/*
 * Shows FrameItemMananger's items in a FilterEffectBar, passing false as its third argument.
 * setFrameOnItemTouchListener only forwards to the bar's own touch listener setter.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;

import com.jalvomex.editoreffect.resources.FrameItemMananger;

/**
 * The frame list: the effect bar's hold-to-add list over FrameItemMananger's items.
 */
public class FrameListBar extends FilterEffectBar {

    public FrameListBar(Context context) {
        super(context, FrameItemMananger.getInstance(context), false);
    }

    public void setFrameOnItemTouchListener(OnItemTouchListener listener) {
        setFilterOnItemTouchListener(listener);
    }
}
