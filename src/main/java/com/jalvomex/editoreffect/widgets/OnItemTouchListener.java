/*
 * Callbacks: one gets the position of a long-clicked item, the other takes no argument.
 */
package com.jalvomex.editoreffect.widgets;

public interface OnItemTouchListener {
    void itemLongClick(int position);
    void itemUp();
}
