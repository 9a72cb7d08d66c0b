/*
 * Feeds a RecyclerView with one fixed "add" cell at position 0, followed by one icon cell for each
 * resource held by the DiyStickerAssetsManager. Adapter position p therefore maps to resource
 * index p-1, and every cell gets the same fixed height. Clicks on the add cell, an icon or its
 * delete button go to the OnItemClickListener with adapter positions. addData and removeData
 * change the manager first and then notify the list. clearAll recycles the icons of every icon
 * holder created so far.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private OnItemClickListener listener;
	/**
	 * 74 dp converted to pixels once in the constructor, then used by both holder constructors as
	 * the row height.
	 */
	int actualHeight;
	/**
	 * View type codes returned by getItemViewType; onCreateViewHolder returns null for any other
	 * value.
	 */
	private static int SELECT_VIEW_HOLDER=1;
	private static int ADD_BTN_HOLDER=2;
	private DiyStickerAssetsManager stickrAssetsManager;
	/**
	 * Collects every SelectViewHolder as it is created so that clearAll can recycle their bitmaps;
	 * clearAll empties it and sets it to null.
	 */
	private List<SelectViewHolder> holderList=new ArrayList<SelectViewHolder>();
	
	public DiyStickerSelectAdapter(Context context,DiyStickerAssetsManager stickrAssetsManager){
		this.context=context;
		this.stickrAssetsManager=stickrAssetsManager;
		actualHeight = ScreenInfoUtil.dip2px(context, 74);
	}
	
	public class SelectViewHolder extends RecyclerView.ViewHolder{

		public  BorderImageView img_icon;
		public FrameLayout fl_icon;
		public FrameLayout delBtn;
		
		public SelectViewHolder(View itemView) {
			super(itemView);
			fl_icon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
			img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
			this.delBtn=(FrameLayout) itemView.findViewById(R.id.btn_del_item);
			itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
		}
	}
	
	public class AddBtnHolder extends RecyclerView.ViewHolder{
		private View addBtn;
		
		public AddBtnHolder(View itemView) {
			super(itemView);
			addBtn=itemView.findViewById(R.id.FrameLayout1);
			itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		if(viewType==SELECT_VIEW_HOLDER){
			View view= LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false);
			SelectViewHolder holder=new SelectViewHolder(view);
			holderList.add(holder);
			return holder;
		}else if(viewType==ADD_BTN_HOLDER){
			View view= LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent, false);
			return new AddBtnHolder(view);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
		if(holder instanceof SelectViewHolder){
			
			final SelectViewHolder selectHolder=(SelectViewHolder)holder;
			// A reused holder still shows its previous bitmap, which is recycled here before the
			// new icon is set.
			BitmapUtil.RecycleImageView(selectHolder.img_icon);
			// position 0 is the add button, so resources are shifted by one
			ImgStickerRes item = (ImgStickerRes) stickrAssetsManager.getRes(position-1);
			Bitmap icon = item.getDiyIconBitmap();
			selectHolder.img_icon.setImageBitmap(icon);
			
			// The listener is read at bind time, so icon cells bound while it is null get no click
			// handlers at all, whereas the add cell checks for null at click time.
			if(listener!=null){
				selectHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onItemClick(position);
					}
				});
				
				selectHolder.delBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onItemDelBtnClick(position);
					}
				});
			}
		}else if(holder instanceof AddBtnHolder){
			
			AddBtnHolder addHolder=(AddBtnHolder)holder;
			addHolder.addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onItemAddClick();
					}
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		if(position==0){
			return ADD_BTN_HOLDER;
		}else{
			return SELECT_VIEW_HOLDER;
		}
	}
	
	@Override
	public int getItemCount() {

		// With no manager only the add cell is shown, so the count is 1.
		return (stickrAssetsManager!=null)?stickrAssetsManager.getCount()+1:1;
	}
	
	public void clearAll(){
		
		for(int i=0;i<holderList.size();i++){
			BitmapUtil.RecycleImageView(holderList.get(i).img_icon);
		}
		holderList.clear();
		holderList=null;
	}
	
	public interface OnItemClickListener{
		
		void onItemClick(int position);
		void onItemAddClick();
		void onItemDelBtnClick(int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		
		this.listener=listener;
	}
	
	/**
	 * Adds a resource to the manager, then reports the new cell at position 1, the first slot
	 * after the add cell.
	 */
	public void addData(){
		
		stickrAssetsManager.addRes();
		this.notifyItemInserted(1);
	}
	
	/**
	 * Takes an adapter position, so position 3 removes resource index 2. Every position from 0
	 * through the new count is then rebound so the click handlers pick up their shifted positions.
	 */
	public void removeData(int position){
		
		stickrAssetsManager.removeRes(position-1);
		this.notifyItemRemoved(position);
		this.notifyItemRangeChanged(0, stickrAssetsManager.getCount()+1);
	}
}
