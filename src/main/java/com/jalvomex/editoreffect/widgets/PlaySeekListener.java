/*
 * Two independent callbacks: the owner gets a seek time and a visibility value for the delete
 * button in separate calls.
 */
package com.jalvomex.editoreffect.widgets;

/**
 * Reports from the seek bars: a seek to a time in ms from the start of the strip, and whether the
 * delete button should show (View.VISIBLE or View.GONE).
 */
public interface PlaySeekListener {
    void onPlaySeek(long time);

    void onDelButtonState(int visibility);
}
