/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: an ad
 * service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports no fill to the listener set by then, later on the main thread. */
    public void loadAd(AdRequest request) {
        // The real AdView throws IllegalStateException at loadAd when the ad size or the ad unit
        // ID is unset; this stub checks nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
