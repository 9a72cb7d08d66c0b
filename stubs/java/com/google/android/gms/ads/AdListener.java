/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: an ad
 * service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
