/*
 * Backs a horizontal list of picked pictures followed by one trailing add button; each picture
 * shows a thumbnail, a time label, a selection mask and a delete button. Adapter positions map
 * directly to picItemList indexes, and the extra last position is the add item. Thumbnails load
 * asynchronously from IconBitmapPool, with the size chosen by RightVideoApplication.isLowPhone.
 * seletPos holds the single selected index, or -1 for none; taps, long presses and delete clicks
 * update it, rebind the affected items and report to OnItemClickListener. The list is shared with
 * the caller, who changes it and then calls addData or removeData.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.utils.IconBitmapPool;
import com.jalvomex.editoreffect.widgets.PicItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class CropPicSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a holder only for these
     * two values.
     */
    private static int PART_HOLDER = 1;
    private static int ADD_PART_HOLDER = 2;

    private List<PicItem> picItemList;
    private Context mContext;
    private SimpleDateFormat formatter;
    private OnItemClickListener itemClickListener;
    /**
     * Index of the selected picture, or -1 when nothing is selected.
     */
    private int seletPos = -1;
    private IconBitmapPool iconBitmapPool;

    public interface OnItemClickListener {
        void onItemClickSelected(int pos);

        void onItemClickNoSelected();

        void onItemLongClick(SelectedListHolder holder, int pos);

        void onDelButtonClick(int pos);

        void onAddPicClick();

    }

    public CropPicSelectedListAdapter(Context context, List<PicItem> picItemList) {
        mContext = context;
        // Formats a millisecond count as minutes, seconds and milliseconds. GMT keeps the local
        // time-zone offset out of the result, so 65432 becomes 01:05.432.
        formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        iconBitmapPool = IconBitmapPool.getSingleton();

        this.picItemList = picItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PART_HOLDER) {
            View view = View.inflate(mContext, R.layout.view_crop_pic_selected_item, null);
            return new SelectedListHolder(view);
        } else if (viewType == ADD_PART_HOLDER) {
            View view = View.inflate(mContext, R.layout.item_add_pic_list, null);
            return new AddPartHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectedListHolder) {
            final SelectedListHolder partHolder = (SelectedListHolder) holder;
            if (picItemList.get(position) != null) {
                // When the pool reports caching, the view is only cleared; otherwise its current
                // bitmap is recycled before the new one loads.
                if (iconBitmapPool.isCache()) {
                    partHolder.icon.setImageBitmap(null);
                } else {
                    BitmapUtil.RecycleImageView(partHolder.icon);
                }
                // The load finishes asynchronously, and the callback skips a bitmap that is null
                // or already recycled. The requested size is 100 on low-end phones and 190
                // otherwise.
                iconBitmapPool.getBitmap(mContext, picItemList.get(position).getUri(), new OnBitmapCropListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            partHolder.icon.setImageBitmap(bitmap);
                        }
                    }
                }, RightVideoApplication.isLowPhone ? 100 : 190);

                partHolder.position = position;

                if (partHolder.icon != null) {
                    partHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // A tap on a different item moves the selection and rebinds both
                                // items. A tap on the item that is already selected only repeats
                                // the callback.
                                if (position != seletPos) {
                                    int oldpos = seletPos;
                                    seletPos = position;
                                    if (oldpos >= 0) {
                                        notifyItemChanged(oldpos);
                                    }
                                    notifyItemChanged(position);
                                    itemClickListener.onItemClickSelected(position);
                                } else {
                                    itemClickListener.onItemClickSelected(position);
                                }
                            }
                        }
                    });
                    partHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (itemClickListener != null) {
                                // A long press first clears any selection and reports that, then
                                // passes the holder and position to the listener.
                                if (seletPos >= 0) {
                                    int oldpos = seletPos;
                                    seletPos = -1;
                                    notifyItemChanged(oldpos);
                                    itemClickListener.onItemClickNoSelected();
                                }
                                if (itemClickListener != null)
                                    itemClickListener.onItemLongClick(partHolder, position);
                            }
                            // The vibration runs whether or not a listener is set.
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE); //震动100ms
                            vibrator.vibrate(100);
                            // Returning false leaves the long press unconsumed, so Android may
                            // still deliver a click when the finger lifts.
                            return false;
                        }
                    });
                }
                // The time is shown as a duration in milliseconds; DateFormat formats a Number by
                // its long value, so any fraction is dropped.
                partHolder.timeTxt.setText(formatterTime(picItemList.get(position).getTime()));
                if (position == seletPos) {
                    partHolder.imageMask.setVisibility(View.VISIBLE);
                } else {
                    partHolder.imageMask.setVisibility(View.GONE);
                }
                if (partHolder.delete != null) {
                    partHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // Any selection is cleared before the delete is reported.
                                if (seletPos >= 0) {
                                    int oldpos = seletPos;
                                    seletPos = -1;
                                    notifyItemChanged(oldpos);
                                    itemClickListener.onItemClickNoSelected();
                                }
                                // This is the position captured at bind time. It stays current
                                // because addData and removeData rebind every item from the
                                // changed index onward.
                                itemClickListener.onDelButtonClick(position);
                            }
                        }
                    });
                }
            }
        } else if (holder instanceof AddPartHolder) {
            AddPartHolder addPartHolder = (AddPartHolder) holder;
            addPartHolder.btnAddPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onAddPicClick();
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is always the add button, so an empty list shows only that item at
        // position 0.
        if (position == getItemCount() - 1) {
            return ADD_PART_HOLDER;
        } else {
            return PART_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of pictures, to make room for the add button.
        return picItemList.size() + 1;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * As in removeData, every item from the inserted index on is rebound to pick up its new
     * position. The caller must already have inserted the item into the shared list.
     */
    public void addData(int position) {
        notifyItemInserted(position);
        notifyItemRangeChanged(position, picItemList.size());
    }

    public void removeData(int position) {
        // The item must already have been removed from the shared list. The items after it are
        // rebound so that their stored positions and click handlers shift down.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, picItemList.size());
    }

    public String formatterTime(double rtime) {
        return formatter.format(rtime);
    }

    /**
     * Changes the selection without notifying the adapter, so the caller must refresh the affected
     * items.
     */
    public void setSeletPos(int pos) {
        this.seletPos = pos;
    }

    /**
     * Holds one picture item's views; position is rewritten on each bind.
     */
    public static class SelectedListHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView icon;
        private ImageView delete;
        public int position;//記錄自己在列表位置
        private ImageView imageMask;
        public ImageView imageGray;
        private TextView timeTxt;

        public SelectedListHolder(View itemView) {
            super(itemView);
            icon = (IgnoreRecycleImageView) itemView.findViewById(R.id.bg_icon_image);
            delete = (ImageView) itemView.findViewById(R.id.item_delete);
            imageMask = (ImageView) itemView.findViewById(R.id.image_mask);
            imageGray = (ImageView) itemView.findViewById(R.id.image_gray);
            timeTxt = (TextView) itemView.findViewById(R.id.item_time_txt);
        }
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {

        private ImageView btnAddPic;

        public AddPartHolder(View itemView) {
            super(itemView);
            btnAddPic = (ImageView) itemView.findViewById(R.id.btn_crop_pic_add);
        }
    }
}
