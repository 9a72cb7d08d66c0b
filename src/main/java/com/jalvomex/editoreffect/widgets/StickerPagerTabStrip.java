package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvomex.editoreffect.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Tabs for the sticker picker's pager: one icon per page, from the adapter's IconTabProvider. A
 * tap on a tab shows its page; the current tab is highlighted and kept in view.
 */
public class StickerPagerTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;

    public StickerPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        int size = ScreenInfoUtil.dip2px(getContext(), 44);
        int padding = ScreenInfoUtil.dip2px(getContext(), 6);
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageBitmap(provider.getPageIconResBitmap(i));
            tab.setPadding(padding, padding, padding, padding);
            tab.setBackgroundResource(R.drawable.bg_panel_item);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerPagerTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                View tab = tabsContainer.getChildAt(position);
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }
}
