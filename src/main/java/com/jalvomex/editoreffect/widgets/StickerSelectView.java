/*
 * Inflates the picker layout, sets a StickerPagerAdapter on its pager and hands the pager to the
 * icon strip, which builds its tabs from the adapter at that moment. The listener and DIY sticker
 * changes are all forwarded to the adapter; dispose clears it and detaches it from the pager.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.adapters.StickerPagerAdapter;

/**
 * The sticker picker: one page per sticker group under a strip of group icons; page 0 holds the
 * user's own stickers. It must be built with the editor activity, whose fragment manager holds
 * the pages.
 */
public class StickerSelectView extends FrameLayout {
    private ViewPager pager;
    private StickerPagerAdapter adapter;

    public StickerSelectView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sticker_select, this, true);
        pager = (ViewPager) findViewById(R.id.sticker_pager);
        // Throws ClassCastException if the context is not a FragmentActivity.
        adapter = new StickerPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), context);
        // Must come before the strip's setViewPager, which reads the adapter's page count to build
        // the tabs.
        pager.setAdapter(adapter);
        ((StickerPagerTabStrip) findViewById(R.id.sticker_tab_strip)).setViewPager(pager);
    }

    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        adapter.setOnStickerItemClickListener(listener);
    }

    public void addDataDiySticker() {
        adapter.addDataDiySticker();
    }

    public void removeDataDiySticker(int position) {
        adapter.removeDataDiySticker(position);
    }

    /**
     * Frees the pages' icons and takes the pages out of the fragment manager.
     */
    public void dispose() {
        // Clears the adapter while it is still attached, then detaches it.
        adapter.clearAll();
        pager.setAdapter(null);
    }
}
