/*
 * Builds, once, the ordered list of sticker groups shown as a menu. Each entry is a
 * StickerGroupRes whose icon comes from assets and whose stickers come from its own
 * VideoStickerManager keyed by a StickerTypeEnum. getInstance creates the instance on its first
 * call. Callers then read groups by index and reach a group's stickers through getStickerManager.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import com.jalvomex.editoreffect.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StickerMenuManager implements WBManager {
	/**
	 * Singleton; keeps the Context from the first getInstance call.
	 */
	private static StickerMenuManager stickerManager;
    private List<StickerGroupRes> groupResList;
	private Context context;

	public static StickerMenuManager getInstance(Context context) {
	    if (stickerManager == null)
	    	stickerManager = new StickerMenuManager(context);
	    return stickerManager;
	}

	/**
	 * All 15 VideoStickerManager objects are built here, up front, when the first getInstance call
	 * runs.
	 */
	private StickerMenuManager(Context context) {
		this.context = context;
        groupResList = new ArrayList<>();
        // Names are not in position order: index 0 is "group18" and index 1 is "group4", so use
        // the index, not the name.
        groupResList.add(initResItem(context, "group18", "stickers/icon_group/img_diy_sticker.png",StickerTypeEnum.DIY));
		groupResList.add(initResItem(context, "group4", "stickers/icon_group/img_qmoji_icon.webp", StickerTypeEnum.QMOJI));
		groupResList.add(initResItem(context, "group6", "stickers/gif_emoji/icon/img_01.webp", StickerTypeEnum.GIFEMOJI));

		groupResList.add(initResItem(context, "group1", "stickers/rainbow/20.webp", StickerTypeEnum.RAINBOW));
		
		groupResList.add(initResItem(context, "group3", "stickers/icon_group/glass_icon.webp", StickerTypeEnum.SUNGLASSES));
		groupResList.add(initResItem(context, "group2", "stickers/unicorn/16.webp", StickerTypeEnum.UNICORN));
	    
		
		groupResList.add(initResItem(context, "group5", "stickers/pmoji/01.png", StickerTypeEnum.PMOJI));

		groupResList.add(initResItem(context, "group7", "stickers/icon_group/img_cmoji_icon.webp", StickerTypeEnum.GIFCMOJI));
		groupResList.add(initResItem(context, "group8", "stickers/icon_group/img_loveday_icon.webp",StickerTypeEnum.GIFLOVEDAY));
		groupResList.add(initResItem(context, "group9", "stickers/loveday_1/01.webp",StickerTypeEnum.LOVEDAY1));
		groupResList.add(initResItem(context, "group10", "stickers/loveday_2/01.webp", StickerTypeEnum.LOVEDAY2));
		groupResList.add(initResItem(context, "group11", "stickers/icon_group/img_light_icon.webp",StickerTypeEnum.GIFLIGHT));
		groupResList.add(initResItem(context, "group12", "stickers/icon_group/img_thuglife_icon.webp",StickerTypeEnum.GIFTHUGLIFE));
		groupResList.add(initResItem(context, "group13", "stickers/icon_group/img_fire2_01.webp",StickerTypeEnum.FIRE));
		groupResList.add(initResItem(context, "group14", "stickers/icon_group/img_icon_sticker01.webp",StickerTypeEnum.EMOJI));
	}

	/**
	 * Takes the Context as a parameter; the constructor passes the same one it stores.
	 */
	private StickerGroupRes initResItem(Context context, String name, String iconFileName, StickerTypeEnum type) {
        StickerGroupRes r = new StickerGroupRes();
        r.setContext(context);
        r.setName(name);
        r.setIconType(WBRes.LocationType.ASSERT);
        r.setIconFileName(iconFileName);

        // Each group gets a fresh manager, so no two groups share one.
        r.setStickerManager(new VideoStickerManager(context, type));
        return r;
    }

	@Override
	public int getCount() {
		return groupResList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return groupResList.get(index);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for every name; groups are found by index only.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
