/*
 * Feeds the sticker picker pager with one grid fragment per menu entry. Page 0 is a DIY sticker
 * grid backed by its own assets manager; every other page lists the stickers of the menu manager's
 * group at that index. The click listener is kept on the adapter, handed to each new fragment, and
 * also pushed to the last fragment created. Created fragments are collected so clearAll can free
 * their bitmaps and the DIY add/remove calls can reach the DIY grid.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.DiyStickerAssetsManager;
import com.jalvomex.editoreffect.resources.StickerGroupRes;
import com.jalvomex.editoreffect.resources.StickerMenuManager;
import com.jalvomex.editoreffect.resources.VideoStickerManager;
import com.jalvomex.editoreffect.type.StickerTypeEnum;
import com.jalvomex.editoreffect.widgets.DiyStickerSelectGridFragment;
import com.jalvomex.editoreffect.widgets.StickerPagerTabStrip;
import com.jalvomex.editoreffect.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentStatePagerAdapter implements StickerPagerTabStrip.IconTabProvider {

    protected Context mContext;
	private StickerMenuManager menuManager;
	private List<Fragment> fragmentList;
	/**
	 * The fragment most recently returned by getItem, not necessarily the page on screen.
	 */
	Fragment currentFragment;

	/**
	 * Stored so fragments built later by getItem get the same listener.
	 */
	StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
		// The menu manager is fetched with the application context, while the DIY assets manager
		// uses the context passed in here.
		menuManager = StickerMenuManager.getInstance(RightVideoApplication.context);
		fragmentList = new ArrayList<>();
    }

	public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener l) {
		listener = l;
		if (currentFragment != null){
			if (currentFragment instanceof DiyStickerSelectGridFragment) {
				((DiyStickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(l);
			} else if (currentFragment instanceof StickerSelectGridFragment) {
				((StickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(l);
			}
		}
	}

    @Override
    public Fragment getItem(int position) {

		if(position == 0){
			DiyStickerAssetsManager diyStickerAsset = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
			currentFragment = new DiyStickerSelectGridFragment();
			((DiyStickerSelectGridFragment)currentFragment).initData(diyStickerAsset);
			((DiyStickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
		}else{
			// Assumes the menu entry at a non-zero position is a StickerGroupRes; any other type
			// fails this cast.
			VideoStickerManager stickerManager = ((StickerGroupRes) menuManager.getRes(position)).getStickerManager();
			currentFragment = new StickerSelectGridFragment();
			((StickerSelectGridFragment)currentFragment).initData(stickerManager);
			((StickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
		}

		// The list grows on every getItem call. A rebuilt DIY page goes to the front, so entry 0 is
		// the one on screen; the DIY methods still check its type.
		fragmentList.add(position == 0 ? 0 : fragmentList.size(), currentFragment);
        return currentFragment;
    }

    @Override
    public int getCount() {
        // Page count and tab icons both come from the menu manager, so they index the same entries
        // as getItem.
        return menuManager.getCount();
    }

	public void clearAll(){
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f instanceof DiyStickerSelectGridFragment) ((DiyStickerSelectGridFragment)f).clearBitmapMemory();
				else if (f instanceof StickerSelectGridFragment) ((StickerSelectGridFragment)f).clearBitmapMemory();
			}
		}
		// After clearAll the list is null, so getItem and the DIY add/remove methods must not be
		// called on this adapter again.
		fragmentList = null;
	}

	@Override
	public Bitmap getPageIconResBitmap(int position) {
		return menuManager.getRes(position).getIconBitmap();
	}


	/**
	 * Forwards to the DIY grid only when entry 0 holds it; otherwise the call does nothing. An
	 * empty list makes get(0) throw.
	 */
	public void addDataDiySticker(){
		if(fragmentList.get(0) instanceof DiyStickerSelectGridFragment){
			((DiyStickerSelectGridFragment)fragmentList.get(0)).addDataDiySticker();
		}
	}

	public void removeDataDiySticker(int position){
		if(fragmentList.get(0) instanceof DiyStickerSelectGridFragment){
			((DiyStickerSelectGridFragment)fragmentList.get(0)).removeDataDiySticker(position);
		}
	}
}
