/*
 * Builds a FilterEffectBar over TouchAnimManager's items and sets the inherited selectPos to 0
 * after the super constructor. setClickListener only forwards to the bar's click listener setter.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;

import com.jalvomex.editoreffect.resources.TouchAnimManager;
import com.jalvomex.editoreffect.widgets.adapters.OnClickResListener;

/**
 * The touch animation list over TouchAnimManager's items. A tap highlights the item and reports
 * its TouchAnimRes. Item 0, the rose, is highlighted at first, as the editors preselect it.
 */
public class TouchAnimListView extends FilterEffectBar {

    public TouchAnimListView(Context context) {
        super(context, TouchAnimManager.getInstance(context), false);
        // Set after super, so it replaces whatever the parent constructor left there.
        selectPos = 0;
    }

    public void setClickListener(OnClickResListener listener) {
        setOnClickResListener(listener);
    }
}
