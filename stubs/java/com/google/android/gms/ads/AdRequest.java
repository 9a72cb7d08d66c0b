/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: an ad
 * service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
