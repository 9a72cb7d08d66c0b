/*
 * Runs before any activity. It stores the application context and classes the phone as low, by the
 * system low-RAM flag, or medium, by its heap limit. It then copies these values and the app name
 * into AppContext so the media library sees the same settings.
 */
package com.jalvomex.editoreffect.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.packages.AppPackages;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The process-wide state every screen reads: the application context, the text font and the
 * phone class. It also fills the media engine's {@link AppContext}, which nothing else sets.
 */
public class RightVideoApplication extends Application {

    public static Context context;

    /**
     * Stays the default font unless something replaces it; HomeActivity applies it to its buttons.
     */
    public static Typeface TextFont = Typeface.DEFAULT;

    public static boolean isLowPhone = false;

    public static boolean isMediumPhone = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the phone is not counted as low.
        isLowPhone = manager != null && manager.isLowRamDevice();
        // A heap limit under 256 MB marks a phone of middle speed.
        isMediumPhone = !isLowPhone && Runtime.getRuntime().maxMemory() < 256L * 1024 * 1024;
        AppContext.context = context;
        AppContext.save_folder_name = AppPackages.getAppName(getPackageName());
        AppContext.isLowPhone = isLowPhone;
        AppContext.isMediumPhone = isMediumPhone;
    }

    /** Screen width in pixels. */
    public static int PhoneWidth() {
        // Reads context, so it only works after onCreate has run.
        return ScreenInfoUtil.screenWidth(context);
    }
}
