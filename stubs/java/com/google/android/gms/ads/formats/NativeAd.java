/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: an ad
 * service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
