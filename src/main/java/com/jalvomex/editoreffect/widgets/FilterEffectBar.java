/*
 * A horizontal RecyclerView whose ResAdapter draws the manager's items. Each item row gets three
 * listeners in onCreateViewHolder: a long click sets the holder's held flag and reports
 * itemLongClick, a touch listener reports itemUp once for that hold, and a click marks selectPos
 * and passes the resource to the protected click listener. setScrollEnabled is read by the layout
 * manager on every scroll check, so the list can be frozen while a finger holds an item.
 * Subclasses reuse all of this through the protected constructor with their own manager.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.FilterItemMananger;
import com.jalvomex.editoreffect.widgets.adapters.OnClickResListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Horizontal list of the effect filters (icon and name). Item positions are the manager's
 * positions. Holding an item reports itemLongClick, and lifting the finger after it reports
 * itemUp, even when the finger has moved off the item. FrameListBar and TouchAnimListView are the
 * same list over other managers; the latter reports taps instead of holds.
 */
public class FilterEffectBar extends FrameLayout {
    private RecyclerView recyclerView;
    private ResAdapter adapter;
    /**
     * Read on every canScrollHorizontally call, so a change takes effect on the next gesture.
     */
    private boolean scrollEnabled = true;
    private boolean showName;
    private OnItemTouchListener itemTouchListener;
    private OnClickResListener clickListener;
    /**
     * The highlighted item, -1 for none.
     */
    protected int selectPos = -1;

    public FilterEffectBar(Context context) {
        this(context, FilterItemMananger.getInstance(context), true);
    }

    /**
     * Subclasses pass another manager and can hide the names.
     */
    protected FilterEffectBar(Context context, WBManager manager, boolean showName) {
        super(context);
        this.showName = showName;
        LayoutInflater.from(context).inflate(R.layout.view_effect_bar, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return scrollEnabled && super.canScrollHorizontally();
            }
        });
        adapter = new ResAdapter(manager);
        recyclerView.setAdapter(adapter);
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListener = listener;
    }

    protected void setOnClickResListener(OnClickResListener listener) {
        clickListener = listener;
    }

    /**
     * While false the list does not scroll, so a held finger can't drag it.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Frees the icons shown.
     */
    public void release() {
        // Covers every holder the adapter ever created, including ones not on screen, and then
        // forgets them.
        for (ResHolder holder : adapter.holders) {
            BitmapUtil.RecycleImageView(holder.icon);
        }
        adapter.holders.clear();
    }

    private class ResAdapter extends RecyclerView.Adapter<ResHolder> {
        private WBManager manager;
        /**
         * Grows by one per created holder, so release can reach all their icons.
         */
        private List<ResHolder> holders = new ArrayList<>();

        ResAdapter(WBManager manager) {
            this.manager = manager;
        }

        @NonNull
        @Override
        public ResHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_effect, parent, false);
            final ResHolder holder = new ResHolder(view);
            holders.add(holder);
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false without a touch listener, so the long press is not consumed
                    // and no itemUp will follow.
                    if (itemTouchListener == null) return false;
                    // Marks that an itemUp is owed for this hold.
                    holder.held = true;
                    itemTouchListener.itemLongClick(holder.getAdapterPosition());
                    return true;
                }
            });
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // The row keeps getting events after the finger leaves it, because it took the
                    // ACTION_DOWN. A scroll taken over by the RecyclerView arrives as
                    // ACTION_CANCEL, which also ends the hold.
                    if (holder.held && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                        holder.held = false;
                        itemTouchListener.itemUp();
                    }
                    // Returns false, so the row's own click and long-click detection still runs.
                    return false;
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // A negative position means the holder is no longer bound to an item. Without
                    // a click listener the tap changes nothing, not even the highlight.
                    if (clickListener == null || pos < 0) return;
                    selectPos = pos;
                    // Rebinds every row, so the old highlight clears and the new one shows.
                    notifyDataSetChanged();
                    clickListener.onClick(manager.getRes(pos));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ResHolder holder, int position) {
            // Frees the icon the holder showed before, since holders are reused for other
            // positions.
            BitmapUtil.RecycleImageView(holder.icon);
            holder.icon.setImageBitmap(manager.getRes(position).getIconBitmap());
            // Null text when names are hidden, so reused rows show no old name.
            holder.name.setText(showName ? manager.getRes(position).getName() : null);
            // Row highlight for the selected item. It has no effect while selectPos is -1.
            holder.itemView.setSelected(position == selectPos);
        }

        @Override
        public int getItemCount() {
            return manager.getCount();
        }
    }

    private static class ResHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        boolean held;

        ResHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            name.setTypeface(RightVideoApplication.TextFont);
        }
    }
}
