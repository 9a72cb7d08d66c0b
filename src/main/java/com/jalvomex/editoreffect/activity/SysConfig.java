/*
 * Holds app-wide ad settings and screen-size helpers. isChina is a mutable flag that
 * StudioActivity reads to pick AdMob over Facebook, and the constants are ad placement and unit
 * IDs. The two methods derive values from the screen width read through
 * RightVideoApplication.context.
 */
package com.jalvomex.editoreffect.activity;

import com.jalvomex.editoreffect.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SysConfig
{
	/**
	 * Public and non-final, so it can be changed at runtime; false sends StudioActivity to
	 * Facebook first.
	 */
	public static boolean isChina = false;

	public static final String FACEBOOK_VIDEO_MAIN = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static final String FACEBOOK_VIDEO_GALLERY = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static final String FACEBOOK_PHOTO_MAIN = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static final String FACEBOOK_PHOTO_GALLERY = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static final String FACEBOOK_SHARE = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static final String FACEBOOK_STUDIO = "YOUR_FACEBOOK_PLACEMENT_ID";

	public static final String ADMOIB_VIDEO_MAIN = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_VIDEO_GALLERY = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_PHOTO_MAIN = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_PHOTO_GALLERY = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_SHARE = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_STUDIO = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String ADMOIB_VIDEO_GALLERY_NATIVE = "YOUR_ADMOB_AD_UNIT_ID";

	/**
	 * Returns 720 when the screen is at most 960 pixels wide. For a wider screen, such as 1080,
	 * the >720 test passes and the <=640 and <=540 tests fail, so the result is 800.
	 */
	public static int getImageQuality()
	{
		int width = 640;
		if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)<=960) {
			width = 720;
		}else if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)>720){
			if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)<=640){
				width = 540;
			}else if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)<=540){
				width = 480;
			}else if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)<=540){
				width = 320;
			}else {
				width = 800;
			}
		}
		return width;
	}

	public static boolean isMinScreen()
	{
		// True for screens 480 pixels wide or narrower.
		if(ScreenInfoUtil.screenWidth(RightVideoApplication.context)<=480){
			return true;
		}
		return false;
	}
}
