/*
 * Adapts MusicManager's resources by position into item cells, highlighting the cell whose
 * position equals the static selectPos. Clicks are wired once per holder in onCreateViewHolder:
 * they update selectPos, rebind every cell to move the highlight, then report the resource. Every
 * created holder is kept in holders, so release() reaches the icons of all cells, not only the
 * visible ones.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.MusicManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * The music bar's list: "None", "My Music" and the bundled tracks of MusicManager, in its order. A
 * tap highlights the item and reports its MusicRes; the editors tell the first two apart by name.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    /**
     * The highlighted item. Static, so it survives the music bar being closed and reopened; the
     * editors reset it to 0 ("None") when they end.
     */
    public static int selectPos = 0;
    private Context context;
    private MusicManager manager;
    private OnMusicListener listener;
    /**
     * Grows by one per created holder and is emptied only by release().
     */
    private List<MusicHolder> holders = new ArrayList<>();

    public MusicListAdapter(Context context, MusicManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void setOnMusicListener(OnMusicListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final MusicHolder holder = new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
        holders.add(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Skips NO_POSITION (-1), which a holder has while its item is being removed.
                if (pos < 0) return;
                selectPos = pos;
                // Rebinds all cells, so both the old and the new highlighted item are updated.
                notifyDataSetChanged();
                // The manager's items must be MusicRes, or this cast throws.
                if (listener != null) listener.onMusic((MusicRes) manager.getRes(pos));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
        MusicRes res = (MusicRes) manager.getRes(position);
        // Runs on every rebind, including the one after each click's notifyDataSetChanged.
        BitmapUtil.RecycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getMusicName());
        holder.itemView.setSelected(position == selectPos);
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Frees the icons shown.
     */
    public void release() {
        for (MusicHolder holder : holders) {
            BitmapUtil.RecycleImageView(holder.icon);
        }
        holders.clear();
    }

    public interface OnMusicListener {
        void onMusic(MusicRes res);
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        MusicHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            // Every music name uses the app's shared font.
            name.setTypeface(RightVideoApplication.TextFont);
        }
    }
}
