/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot be had here:
 * an ad service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Stays empty; the SDK's view shows the ad's AdChoices icon.
        super(context);
    }
}
