/*
 * Shows one VideoStickerManager's items in a five-column grid and turns taps into callbacks.
 * initData must run before the view is created, because onCreateView passes the manager to the
 * adapter and looks taps up in it. The listener can be set at any time, since the click handler
 * reads it only when tapped. clearBitmapMemory releases the adapter's icons and drops the adapter.
 */
package com.jalvomex.editoreffect.widgets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvomex.editoreffect.resources.VideoStickerManager;
import com.jalvomex.editoreffect.widgets.adapters.StickerSelectAdapter;

import mobi.alriro.lib.resource.WBRes;

/**
 * One sticker group's page of the picker: a grid of its icons; a tap reports the sticker.
 */
public class StickerSelectGridFragment extends Fragment {
    private VideoStickerManager manager;
    private OnStickerIconItemClickListener listener;
    private StickerSelectAdapter adapter;

    public void initData(VideoStickerManager manager) {
        this.manager = manager;
    }

    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Five columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 5));
        adapter = new StickerSelectAdapter(inflater.getContext(), manager);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the manager directly, so the adapter's order must
                // match the manager's.
                if (listener != null) listener.onTemplateIconItemClick(manager.getRes(position));
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Frees the icons shown; the page is not used after this.
     */
    public void clearBitmapMemory() {
        if (adapter != null) adapter.clearAll();
        // Once the adapter is dropped, a second call does nothing.
        adapter = null;
    }

    /**
     * Of these callbacks, this fragment calls only onTemplateIconItemClick.
     */
    public interface OnStickerIconItemClickListener {
        void onTemplateIconItemClick(WBRes res);

        void onItemDelBtnClick(int position);

        void onItemAddClick();
    }
}
