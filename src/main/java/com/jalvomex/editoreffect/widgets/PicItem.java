/*
 * Pairs a photo Uri, fixed at construction, with a display time that setTime can change later;
 * both are stored and returned without checks.
 */
package com.jalvomex.editoreffect.widgets;

import android.net.Uri;

/**
 * One picked photo of the slideshow and how long it shows, in milliseconds.
 */
public class PicItem {
    private Uri uri;
    private long time;

    public PicItem(Uri uri, long time) {
        this.uri = uri;
        this.time = time;
    }

    public Uri getUri() {
        return uri;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
