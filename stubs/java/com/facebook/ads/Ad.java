/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot be had here:
 * an ad service is not rebuilt. Every load reports "no fill" on the main thread.
 */
package com.facebook.ads;

public interface Ad {
}
