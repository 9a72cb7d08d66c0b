package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.PartShowHandler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The multi-clip timeline: one cell per video part showing its thumbnail strip, between two
 * half-screen fillers so that any point of the strip can scroll under the middle. Part i is at
 * adapter position i + 1. A tap selects a part and reports it.
 */
public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FILLER = 0;
    private static final int PART = 1;
    private Context context;
    private List<PartShowHandler> partShowList;
    private OnItemClickListener listener;
    private List<PartHolder> holders = new ArrayList<>();
    private int selectPos = -1;

    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        this.partShowList = partShowList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount() - 1 ? FILLER : PART;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FILLER) {
            View filler = new View(context);
            filler.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.screenWidth(context) / 2, 1));
            return new RecyclerView.ViewHolder(filler) {
            };
        }
        final PartHolder holder = new PartHolder(LayoutInflater.from(context).inflate(R.layout.item_part, parent, false));
        holders.add(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PartHolder)) return;
        PartHolder holder = (PartHolder) viewHolder;
        PartShowHandler handler = partShowList.get(position - 1);
        holder.position = position - 1;
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(handler.getWidth(), handler.getHeight()));
        BitmapUtil.RecycleImageView(holder.image);
        holder.image.setImageBitmap(handler.getThumbBitmap());
        holder.itemView.setSelected(position == selectPos);
    }

    @Override
    public int getItemCount() {
        return partShowList.size() + 2;
    }

    private void click(PartHolder holder) {
        int position = holder.getAdapterPosition();
        if (position < 1 || position > partShowList.size()) return;
        selectPos = position;
        updateHolders();
        if (listener != null) {
            listener.onItemClick(holder, partShowList.get(position - 1).getVideoPart(), position - 1);
        }
    }

    /**
     * Both lists have been swapped already; this moves the cells.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        if (selectPos == fromPosition) selectPos = toPosition;
        else if (selectPos == toPosition) selectPos = fromPosition;
        notifyItemMoved(fromPosition, toPosition);
        updateHolders();
    }

    /**
     * A swiped cell comes back: parts are deleted with the editor's delete button.
     */
    public void onItemDismiss(int position) {
        notifyItemChanged(position);
    }

    /**
     * Dims the cells while one is dragged.
     */
    public void showMovePart() {
        for (PartHolder holder : holders) holder.itemView.setAlpha(0.6f);
    }

    public void hideMovePart() {
        for (PartHolder holder : holders) holder.itemView.setAlpha(1f);
    }

    /**
     * Selects the first part's cell and returns it, or null when it is not laid out.
     */
    public PartHolder clickFirstPart() {
        for (PartHolder holder : holders) {
            if (holder.getAdapterPosition() == 1) {
                selectPos = 1;
                updateHolders();
                return holder;
            }
        }
        return null;
    }

    public void hideSeletPart() {
        selectPos = -1;
        updateHolders();
    }

    public void release() {
        for (PartHolder holder : holders) BitmapUtil.RecycleImageView(holder.image);
        holders.clear();
    }

    private void updateHolders() {
        for (PartHolder holder : holders) {
            int position = holder.getAdapterPosition();
            holder.position = position - 1;
            holder.itemView.setSelected(position >= 0 && position == selectPos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PartHolder holder, VideoPart part, int position);
    }

    public static class PartHolder extends RecyclerView.ViewHolder {
        /**
         * The part's index in the list.
         */
        public int position;
        ImageView image;

        PartHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_part);
        }
    }
}
