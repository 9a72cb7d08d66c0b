/*
 * Binds one sticker group's icons into a RecyclerView grid. Each row inflates the icon item layout
 * at a fixed 62 dp height and shows the icon bitmap that the sticker manager holds for its
 * position. Created holders are tracked so clearAll can recycle their bitmaps. Taps are reported
 * through an AdapterView-style listener.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {

	private Context context;
	private VideoStickerManager stickrAssetsManager;
	int actualHeight;
	/**
	 * Every holder ever created, used by clearAll; after clearAll it is null, so no holder may be
	 * created afterwards.
	 */
	private List<SelectViewHolder> holderList=new ArrayList<>();
	AdapterView.OnItemClickListener listener;

	public StickerSelectAdapter(Context con, VideoStickerManager manager) {
		context = con;
		stickrAssetsManager = manager;
		actualHeight = ScreenInfoUtil.dip2px(context,62);

	}

	@Override
	public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_template_icon_item, parent, false);
		SelectViewHolder viewHolder = new SelectViewHolder(view);
		holderList.add(viewHolder);
		return viewHolder;
	}


	@Override
	public void onBindViewHolder(SelectViewHolder holder, final int position) {
		// Recycles the bitmap left from this row's earlier binding before the icon for the new
		// position is set.
		BitmapUtil.RecycleImageView(holder.img_icon);;
		Bitmap bitmap=stickrAssetsManager.getRes(position).getIconBitmap();
		holder.img_icon.setImageBitmap(bitmap);
		// The click handler is set only if a listener exists at bind time; a listener set later
		// reaches only rows bound after that.
		if(listener!=null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No parent AdapterView exists, so null is passed and the position is reused
					// as the item id.
					listener.onItemClick(null,view,position,position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// A null manager yields an empty grid instead of failing.
		return stickrAssetsManager != null ? stickrAssetsManager.getCount() : 0;
	}

	public void clearAll(){
		for(int i=0;i<holderList.size();i++){
			BitmapUtil.RecycleImageView(holderList.get(i).img_icon);
		}
		holderList.clear();
		holderList=null;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listener=l;
	}


	public class SelectViewHolder extends RecyclerView.ViewHolder{
		public View frameLayout;
		public BorderImageView img_icon;

		public SelectViewHolder(View v){
			super(v);
			frameLayout= v.findViewById(R.id.FrameLayout1);
			img_icon= (BorderImageView) v.findViewById(R.id.img_icon);
			// The row width fills the parent and the height is the 62 dp value converted in the
			// constructor.
			v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,actualHeight));

		}
	}
}
