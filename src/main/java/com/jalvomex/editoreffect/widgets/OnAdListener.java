/*
 * Two no-argument callbacks, load and close, for implementers to handle.
 */
package com.jalvomex.editoreffect.widgets;

public interface OnAdListener {
    void load();
    void close();
}
