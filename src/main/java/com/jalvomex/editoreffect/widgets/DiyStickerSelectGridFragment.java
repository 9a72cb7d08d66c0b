/*
 * A page hosting a five-column grid built in onCreateView over a DiyStickerSelectAdapter. initData
 * must run before the view is created, because the adapter is built from the manager. Adapter
 * callbacks are forwarded to the listener: a tap turns an adapter position into manager item
 * position-1, while add and delete go through unchanged. addDataDiySticker, removeDataDiySticker
 * and clearBitmapMemory act only while an adapter exists.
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

import com.jalvomex.editoreffect.resources.DiyStickerAssetsManager;
import com.jalvomex.editoreffect.widgets.adapters.DiyStickerSelectAdapter;

/**
 * The picker's first page: an add button, then the user's own stickers, each with a delete
 * button. Adapter position p shows the manager's item p-1.
 */
public class DiyStickerSelectGridFragment extends Fragment {
    private DiyStickerAssetsManager manager;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private DiyStickerSelectAdapter adapter;

    public void initData(DiyStickerAssetsManager manager) {
        this.manager = manager;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Five items per row, the add button being the first cell.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 5));
        adapter = new DiyStickerSelectAdapter(inflater.getContext(), manager);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Adapter position 1 is manager item 0. Position 0 is the add button, reported
                // through onItemAddClick.
                if (listener != null) listener.onTemplateIconItemClick(manager.getRes(position - 1));
            }

            @Override
            public void onItemAddClick() {
                if (listener != null) listener.onItemAddClick();
            }

            @Override
            public void onItemDelBtnClick(int position) {
                // The delete position stays an adapter position, unlike a tap, and
                // removeDataDiySticker takes it in the same form.
                if (listener != null) listener.onItemDelBtnClick(position);
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Shows the sticker saved last, after the add button.
     */
    public void addDataDiySticker() {
        // Does nothing before onCreateView or after clearBitmapMemory.
        if (adapter != null) adapter.addData();
    }

    /**
     * Deletes the sticker at adapter position p.
     */
    public void removeDataDiySticker(int position) {
        if (adapter != null) adapter.removeData(position);
    }

    public void clearBitmapMemory() {
        // The adapter is dropped after its bitmaps are cleared, so later adds and removes are
        // ignored until the view is created again.
        if (adapter != null) adapter.clearAll();
        adapter = null;
    }
}
