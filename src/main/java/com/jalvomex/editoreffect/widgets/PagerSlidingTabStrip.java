/*
 * Builds one tab view per page of a ViewPager inside a horizontal LinearLayout and keeps the tabs
 * in step with the pager. setViewPager must be called first: it registers the page listener,
 * rebuilds the tabs through createTab and addTab, and reads the current page. A tab click moves
 * the pager, and the pager's onPageSelected then recolours the tabs and scrolls the strip.
 * currentPosition is shared by updateTabs and onDraw; onDraw paints the underline under that tab
 * and, when enabled, the dot on the dotsPosition tab.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Tabs for a ViewPager, one per page, titled by the pager adapter's getPageTitle. A tap on a tab
 * shows its page, the current tab is underlined and kept in view, and with setSelectShowDot(true)
 * the tab at setDotsPosition carries a dot (the gallery marks the folder photos were picked from).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private int currentPosition;
    private boolean selectShowDot;
    /**
     * -1 gives no dot, because getChildAt returns null for an index out of range and onDraw then
     * skips the circle.
     */
    private int dotsPosition = -1;

    private Paint indicatorPaint;
    private int indicatorHeight;
    private int dotRadius;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to at least the strip's width, so a few short tabs still
        // fill the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, so without this neither the underline nor the dot
        // would be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(getResources().getColor(R.color.setup_accent));
        indicatorHeight = ScreenInfoUtil.dip2px(context, 3);
        dotRadius = ScreenInfoUtil.dip2px(context, 3);
        tabPadding = ScreenInfoUtil.dip2px(context, 14);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabs();
                View tab = tabsContainer.getChildAt(position);
                // Centres the tab in the strip. For example, a 400 px strip and a 100 px tab at
                // left 600 scroll to 600 - 150 = 450; out-of-range values are clamped by the
                // scroll view.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        // Clears old tabs so that calling this again does not append a second set.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            addTab(i, createTab(pager.getAdapter(), i));
        }
        // onPageSelected does not fire for the page already showing, so the starting page is read
        // here.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * The tab of one page: its title.
     */
    protected View createTab(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        return tab;
    }

    private void addTab(final int position, View tab) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the tab is added, so tab order must match page order.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Only title tabs are recoloured; tabs of other view types show the selection by the
            // underline alone.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(getResources().getColor(
                        i == currentPosition ? R.color.setup_accent : R.color.setup_text));
            }
        }
        // Redraws so that onDraw moves the underline to the new currentPosition.
        invalidate();
    }

    public void setSelectShowDot(boolean selectShowDot) {
        // Does not invalidate; the change shows at the next draw.
        this.selectShowDot = selectShowDot;
    }

    /**
     * The tab that gets the dot; -1 for none.
     */
    public void setDotsPosition(int dotsPosition) {
        this.dotsPosition = dotsPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
        View dotTab = selectShowDot ? tabsContainer.getChildAt(dotsPosition) : null;
        if (dotTab != null) {
            // Puts the dot in the tab's right padding, half a padding in from its right edge (7 dp
            // for 14 dp padding) and a third of the way down.
            canvas.drawCircle(dotTab.getRight() - tabPadding / 2, getHeight() / 3, dotRadius, indicatorPaint);
        }
    }
}
