/*
 * Reuses the parent strip's tab building, underline, click and scroll handling, and only swaps the
 * tab view for an ImageView. The parent recolours only TextViews, so these icon tabs show
 * selection by the underline alone.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The gallery's tab strip with icon tabs, for the sticker picker: one icon per page, from the
 * adapter's IconTabProvider.
 */
public class StickerPagerTabStrip extends PagerSlidingTabStrip {

    public StickerPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An icon tab in place of the title tab.
     */
    @Override
    protected View createTab(PagerAdapter adapter, int position) {
        ImageView tab = new ImageView(getContext());
        // Throws ClassCastException if the pager's adapter does not implement IconTabProvider.
        // This runs from setViewPager, once per page.
        tab.setImageBitmap(((IconTabProvider) adapter).getPageIconResBitmap(position));
        tab.setAdjustViewBounds(true);
        int padding = ScreenInfoUtil.dip2px(getContext(), 8);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }
}
