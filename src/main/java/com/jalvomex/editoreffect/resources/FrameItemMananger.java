/*
 * Builds, once, a fixed ordered catalogue of frame choices and serves it by position through
 * WBManager. The constructor fills resList through two initAssetsItem overloads. A String third
 * argument yields a GifFrameRes holding an asset frame path, and a Class argument yields a
 * TouchAnimRes holding a frame-part class. Callers pick items by index and tell the two kinds
 * apart by type, since name lookup yields nothing.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FrameItemMananger implements WBManager {
	/**
	 * Shared singleton; it keeps the Context given on the very first getInstance call.
	 */
	private static FrameItemMananger itemManager;
	private List<WBRes> resList;
	private Context context;
	/**
	 * Lazily creates the instance; a later call with another Context still returns the first
	 * instance and its first Context.
	 */
	public static FrameItemMananger getInstance(Context context) {
		if (itemManager == null)
			itemManager = new FrameItemMananger(context);
		return itemManager;
	}

	private FrameItemMananger(Context context) {
		this.context = context;
		resList = new ArrayList<>();
		// Names do not follow position: index 0 is "1", while "3" and "4" sit at indices 20 and
		// 21, so use the index from getRes(int) rather than parsing the name.
		resList.add(initAssetsItem("1","frame/icon/img_frame_33.png", GrassFramePart.class));
		resList.add(initAssetsItem("2", "frame/icon/img_frame_icon_34.webp", MotherLoveFramePart.class));
		resList.add(initAssetsItem("5", "frame/icon/img_frame_35.png", EggFramePart.class));

		resList.add(initAssetsItem("6","frame/icon/img_frame_icon_30.webp","frame/gif/15.webp"));
		resList.add(initAssetsItem("7","frame/icon/img_frame_icon_31.webp", GoldHeartFramePart.class));
		resList.add(initAssetsItem("8","frame/icon/img_frame_icon_32.webp", PurpleHeartFramePart.class));
		resList.add(initAssetsItem("9","frame/icon/img_frame_icon_28.webp","frame/gif/12.webp"));
		// Unlike the .webp entries, this path and those for "11" and "23" have no file extension.
		resList.add(initAssetsItem("10", "frame/icon/img_frame_icon_29.webp", "frame/light"));
		resList.add(initAssetsItem("11", "frame/icon/img_frame_icon_24.webp", "frame/hat"));
		resList.add(initAssetsItem("12", "frame/icon/img_frame_icon_26.webp", "frame/gif/13.webp"));
		resList.add(initAssetsItem("13", "frame/icon/img_frame_icon_27.webp", "frame/gif/14.webp"));
		resList.add(initAssetsItem("14", "frame/icon/img_frame_icon_12.webp",GoldFramePart.class));

		resList.add(initAssetsItem("15","frame/icon/img_frame_icon_13.webp","frame/gif/11.webp"));

		resList.add(initAssetsItem("16","frame/icon/img_frame_icon_20.webp", MosaicFramePart.class));
		resList.add(initAssetsItem("17","frame/icon/img_frame_icon_02.webp", "frame/gif/02.webp"));
		resList.add(initAssetsItem("18", "frame/icon/img_frame_icon_03.webp", "frame/gif/03.webp"));
		resList.add(initAssetsItem("19", "frame/icon/img_frame_icon_05.webp", "frame/gif/05.webp"));
		resList.add(initAssetsItem("20", "frame/icon/img_frame_icon_06.webp", "frame/gif/06.webp"));
		resList.add(initAssetsItem("21","frame/icon/img_frame_icon_07.webp", "frame/gif/07.webp"));
		resList.add(initAssetsItem("22", "frame/icon/img_frame_icon_08.webp", "frame/gif/08.webp"));
		resList.add(initAssetsItem("3", "frame/icon/img_frame_icon_09.webp", "frame/gif/09.webp"));
		resList.add(initAssetsItem("4", "frame/icon/img_frame_icon_10.webp", "frame/gif/10.webp"));
		resList.add(initAssetsItem("23","frame/icon/img_frame_icon_11.webp", "frame/rain"));

	}

	/**
	 * Chosen when the third argument is a String; the path is stored as given, unchecked.
	 */
	private GifFrameRes initAssetsItem(String name, String iconFileName, String framePath){
	    GifFrameRes r = new GifFrameRes();
		r.setContext(context);
	    r.setName(name);
		r.setIconType(WBRes.LocationType.ASSERT);
		r.setIconFileName(iconFileName);

		r.setFramePath(framePath);
	    return r;
	}
	
	/**
	 * Chosen when the third argument is a Class; the result carries that class and no frame path.
	 */
	private TouchAnimRes initAssetsItem(String name, String iconFileName, Class aClass) {
	    TouchAnimRes r = new TouchAnimRes();
	    r.setContext(context);
	    r.setName(name);
		r.setaClass(aClass);
	    r.setIconFileName(iconFileName);
		r.setIconType(WBRes.LocationType.ASSERT);
	    return r;
	}
	@Override
	public int getCount() {
		// 23 entries: 7 class-based and 16 path-based.
		return resList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return resList.get(index);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for every name, so lookups must go through getRes(int).
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
