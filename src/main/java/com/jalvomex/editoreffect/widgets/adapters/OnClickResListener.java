package com.jalvomex.editoreffect.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

/**
 * A tap on a resource item of a list.
 */
public interface OnClickResListener {
    void onClick(WBRes res);
}
