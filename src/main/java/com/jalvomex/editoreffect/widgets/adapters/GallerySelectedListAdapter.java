/*
 * Binds each Uri in a caller-owned list to a thumbnail cell, getting bitmaps from IconBitmapPool
 * through a callback. The caller edits the list first and then calls addData or removeData, so
 * that the RecyclerView's idea of the list agrees with getItemCount. A tap is resolved to the
 * holder's position at tap time, not bind time, and passed to the AdapterView-style listener with
 * a null parent.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.utils.IconBitmapPool;

import java.util.List;

import mobi.alriro.lib.bitmap.OnBitmapCropListener;

/**
 * The gallery's strip of picked photos. The list is owned by the caller, who changes it and then
 * calls addData or removeData. A tap on a photo reports its position to the item click listener
 * (the gallery removes it).
 */
public class GallerySelectedListAdapter extends RecyclerView.Adapter<GallerySelectedListAdapter.SelectedHolder> {

    private Context context;
    private List<Uri> uriList;
    private AdapterView.OnItemClickListener listener;

    public GallerySelectedListAdapter(Context context, List<Uri> uriList) {
        this.context = context;
        this.uriList = uriList;
    }

    @Override
    public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectedHolder holder, int position) {
        final Uri uri = uriList.get(position);
        // Records which Uri the cell now shows; the bitmap callback checks it.
        holder.uri = uri;
        // Clears the old image so a reused cell does not show the previous photo while loading.
        holder.icon.setImageBitmap(null);
        // Thumbnails come from the shared pool, which the gallery's own cells use too.
        IconBitmapPool.getSingleton().getBitmap(context, uri, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                // Compares by reference: a result that arrives after the cell was rebound to
                // another Uri is dropped, as is a recycled bitmap.
                if (holder.uri == uri && bitmap != null && !bitmap.isRecycled()) {
                    holder.icon.setImageBitmap(bitmap);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reflects inserts and removals made since binding; it is
                // NO_POSITION while the item is being removed, and the tap is then ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    // The position is passed as both position and id.
                    listener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Reports a tap on the photo at position, as a tap on it in the strip does. */
    public void performItemClick(int position) {
        // setItemClickListener must have been called first; the view passed is null.
        listener.onItemClick(null, null, position, position);
    }

    /**
     * The caller must already have inserted the Uri into the shared list.
     */
    public void addData(int position) {
        notifyItemInserted(position);
    }

    /**
     * The caller must already have removed the Uri from the shared list.
     */
    public void removeData(int position) {
        notifyItemRemoved(position);
    }

    static class SelectedHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        Uri uri;

        SelectedHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.gallery_selected_icon);
        }
    }
}
