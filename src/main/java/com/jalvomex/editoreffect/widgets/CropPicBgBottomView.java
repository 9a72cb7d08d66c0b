/*
 * Builds its content in code: one horizontal RecyclerView fed by a BgAdapter fills the panel's
 * width. The adapter's click callback reads the listener field at the moment of the tap, so the
 * listener may be set after construction, and taps made while none is set are dropped. The marked
 * position belongs to BgAdapter, and the static resetPos clears it for the next panel.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.widgets.adapters.BgAdapter;
import com.jalvomex.editoreffect.widgets.adapters.OnClickResListener;

import mobi.alriro.lib.resource.WBRes;

/**
 * The background panel: a horizontal list of the BgImageManager backgrounds. A tap on one marks
 * it and hands its resource (a BackgroundRes) to the item click listener.
 */
public class CropPicBgBottomView extends FrameLayout {

    public interface OnItemClickListener {
        void itemClick(WBRes res);
    }

    private BgAdapter bgAdapter;
    private OnItemClickListener listener;

    public CropPicBgBottomView(Context context) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        // A LinearLayoutManager with reverseLayout false, so the first background is at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bgAdapter = new BgAdapter(context);
        bgAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                if (listener != null) {
                    listener.itemClick(res);
                }
            }
        });
        recyclerView.setAdapter(bgAdapter);
        // The list takes its height from its items and the full width of the panel.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles the icons shown; the panel is not shown again afterwards.
     */
    public void release() {
        bgAdapter.release();
    }

    /**
     * The next panel marks the default background (item 0) again.
     */
    public static void resetPos() {
        BgAdapter.resetPos();
    }
}
