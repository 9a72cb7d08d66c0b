/*
 * A lazily made singleton holding seven filters in fixed order, each FilterRes carrying a display
 * name, an asset icon and a GPUFilterType. Position is the only key, since name lookups give null
 * and isRes false. Reordering the list therefore changes which filter a bar position applies.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Supplies the effect bar's filters. Each entry is a FilterRes with its GPU filter type; an entry
 * is addressed by its position, which is also the bar's item position.
 */
public class FilterItemMananger implements WBManager {
	private static FilterItemMananger itemManager;
	private List<FilterRes> resList;
	private Context context;

	public static FilterItemMananger getInstance(Context context) {
		if (itemManager == null)
			itemManager = new FilterItemMananger(context.getApplicationContext());
		return itemManager;
	}

	private FilterItemMananger(Context context) {
		this.context = context;
		resList = new ArrayList<>();
		// Order here is the bar's order; Soul is position 0.
		resList.add(initAssetsItem("Soul", "filter/icon/img_filter_soul.png", GPUFilterType.VIDEO_SOUL));
		resList.add(initAssetsItem("Shake", "filter/icon/img_filter_shake.png", GPUFilterType.VIDEO_SHAKE));
		resList.add(initAssetsItem("Zoom", "filter/icon/img_filter_big1.png", GPUFilterType.VIDEO_BIG1));
		resList.add(initAssetsItem("Pulse", "filter/icon/img_filter_big2.png", GPUFilterType.VIDEO_BIG2));
		resList.add(initAssetsItem("Flash", "filter/icon/img_filter_invert.png", GPUFilterType.VIDEO_INVERT));
		resList.add(initAssetsItem("Gray", "filter/icon/img_filter_gray.png", GPUFilterType.VIDEO_GRAY));
		resList.add(initAssetsItem("Spotlight", "filter/icon/img_filter_spotlight.png", GPUFilterType.SPOTLIGHT));
	}

	/**
	 * Sets only the display fields and the filter type; no image file is set.
	 */
	private FilterRes initAssetsItem(String name, String iconFileName, GPUFilterType type) {
		FilterRes r = new FilterRes();
		r.setContext(context);
		r.setName(name);
		// The icon path is read from assets.
		r.setIconType(WBRes.LocationType.ASSERT);
		r.setIconFileName(iconFileName);
		r.setGpuFilterType(type);
		return r;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return resList.get(index);
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
}
