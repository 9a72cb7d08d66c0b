/*
 * Lists the backgrounds from BgImageManager as 90 dp wide rounded thumbnails, with a mask on the
 * selected entry. A tap stores the position in the static seletPos, reports the resource to
 * OnClickResListener, rebinds the old and new items and logs an analytics event. Because seletPos
 * is static, the selection is shared by every instance and survives the creation of a new adapter
 * until resetPos is called. Every holder that is created is kept so that release can recycle the
 * holders' image bitmaps.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.BgImageManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {

    private Context context;
    private BgImageManager bgManager;
    /**
     * Position of the selected background; it is 0 after the class loads and after resetPos.
     */
    public static  int seletPos = 0;
    private List<BgHolder> holderList;

    private OnClickResListener bgListener;

    public BgAdapter(Context context) {
        this.context = context;
        bgManager = BgImageManager.getInstance(context);

        holderList = new ArrayList<>();
    }

    @Override
    public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so RecyclerView layout params are set explicitly here;
        // onBindViewHolder casts them back to RecyclerView.LayoutParams.
        View view = inflater.inflate(R.layout.item_bg_list, null, true);
        int width = ScreenInfoUtil.dip2px(context, 90);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));
        BgHolder holder = new BgHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BgHolder holder, final int position) {
        final WBRes wbRes = bgManager.getRes(position);

        Bitmap icon = wbRes.getIconBitmap();
        // The corner radius is one fifteenth of the icon width, e.g. 10 px for a 150 px icon.
        Bitmap newBitmap = BitmapUtil.getRoundedCornerBitmap(icon, Math.round(icon.getWidth() * 0.06666667f));

        holder.image.setImageBitmap(newBitmap);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, a tap does nothing and does not even change the
                // selection.
                if (bgListener != null) {
                    int oldPos = seletPos;
                    seletPos = position;
                    bgListener.onClick(wbRes);
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                    Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("background",
                            wbRes.getName()));
                }

            }
        });
        if (position == seletPos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }

        // Only the first item gets a 10 dp left margin. The other items reset the margin to 0
        // because holders are reused across positions.
        if (position == 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = ScreenInfoUtil.dip2px(context, 10);
            holder.itemView.setLayoutParams(params);

        } else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = 0;
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    public class BgHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView mask;

        public BgHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon_img);
            mask = (ImageView) itemView.findViewById(R.id.mask_img);
        }
    }

    /**
     * Recycles the image in every holder created so far and then forgets those holders, so these
     * views should not be drawn again afterwards.
     */
    public void release() {
        for (BgHolder holder : holderList) {
            BitmapUtil.RecycleImageView(holder.image);
        }
        holderList.clear();
    }

    public static void resetPos(){
        seletPos = 0;
    }
}
