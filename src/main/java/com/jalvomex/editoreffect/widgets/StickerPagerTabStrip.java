package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
     * The title tabs give way to icon tabs.
     */
    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        ((LinearLayout) getChildAt(0)).removeAllViews();
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        int padding = ScreenInfoUtil.dip2px(getContext(), 8);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            tab.setImageBitmap(provider.getPageIconResBitmap(i));
            tab.setAdjustViewBounds(true);
            tab.setPadding(padding, padding, padding, padding);
            addTab(i, tab);
        }
    }

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }
}
