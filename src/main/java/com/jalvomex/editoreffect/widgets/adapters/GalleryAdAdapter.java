/*
 * Lays out a two-column grid of mixed entries from objectList. A VideoItemInfo entry becomes a
 * thumbnail cell showing its added date and duration, and any other entry becomes an ad cell that
 * hosts the single shared native ad view. Two blank filler cells follow the list. Both kinds of
 * list entry share MediaHolder, and showMedia or showAD switches which parts are visible. Video
 * thumbnails load asynchronously from VideoIconPool and are matched to cells through the image
 * view's tag, and taps go to GalleryAdapter.GalleryAdapterListener.onSelet.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class GalleryAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	/**
	 * A non-null list passed to the constructor is kept by reference, not copied.
	 */
	private List<Object> objectList=new ArrayList<Object>();
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat formatter;
	private GalleryAdapter.GalleryAdapterListener listener;
	private int iconSize;
	
	private View nativeAdView;
	
	
	public GalleryAdAdapter(Context context, List<Object>objectList){
		
		this.context=context;
		
		if(objectList!=null){
			this.objectList=objectList;
		}else{
			this.objectList=new ArrayList<Object>();
		}
		
		// Formats the added time, which is parsed as epoch milliseconds.
		dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		// With GMT set below, a duration in milliseconds prints as minutes and seconds with no
		// zone offset: 83000 gives "01:23". Hours are dropped, so 3723000 gives "02:03".
		formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// Half the screen width after 30 dp is removed; for example, a 1080 px screen at 3x
		// density gives (1080 - 90) / 2 = 495 px.
		iconSize=(ScreenInfoUtil.screenWidth(context)-ScreenInfoUtil.dip2px(context, 30))/2;
	}


	
	public class FillHolder extends RecyclerView.ViewHolder{

		public FillHolder(View itemView) {
			super(itemView);
			int width=ScreenInfoUtil.screenWidth(context)/2;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dip2px(context, 90)));
		}
	}
	
	public class MediaHolder extends RecyclerView.ViewHolder{
		public ImageView iconImage;
		public TextView timeText;
		public TextView totalTime;
		public RelativeLayout mediaLayout;
		public RelativeLayout textLayout;
		public ImageView imgMask;
		
		public FrameLayout adView;
		
		public MediaHolder(View itemView) {
			super(itemView);
			// Cell height is 5/4 of its width, using integer math: 495 * 5 / 4 = 618 px. The image
			// area below is a square of iconSize.
			itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize*5/4));
			mediaLayout=(RelativeLayout)itemView.findViewById(R.id.studio_media_layout);
			textLayout=(RelativeLayout)itemView.findViewById(R.id.studio_text_layout);
			adView=(FrameLayout)itemView.findViewById(R.id.studio_ad_view);
			totalTime=(TextView)itemView.findViewById(R.id.video_time_text);
			iconImage=(ImageView)itemView.findViewById(R.id.img_studio_icon);
			imgMask=(ImageView)itemView.findViewById(R.id.img_studio_mask);
			LinearLayout.LayoutParams imgLayoutParams=new LinearLayout.LayoutParams(iconSize, iconSize);
			mediaLayout.setLayoutParams(imgLayoutParams);
			timeText=(TextView)itemView.findViewById(R.id.studio_time_text);
			timeText.setTypeface(RightVideoApplication.TextFont);
		}
		
		public void showMedia(){
			
			mediaLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
		}
		
		public void showAD(){
			
			mediaLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Type 1 covers every position inside objectList; the two trailing positions get a plain
		// sized View as filler.
		if(viewType==1){
			View view= View.inflate(context, R.layout.gallery_ad_list_item, null);
			return new MediaHolder(view);
		}else{
			
			View view=new View(context);
			return new FillHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if(holder instanceof MediaHolder){
			
			final MediaHolder mediaHolder=(MediaHolder)holder;
			if(objectList.get(position) instanceof VideoItemInfo){
				
				mediaHolder.showMedia();
				
				final VideoItemInfo info = (VideoItemInfo) objectList.get(position);
				if(info!=null){
					// The old bitmap is cleared so a reused cell doesn't show the previous
					// thumbnail. The tag records which item the async callback must still match.
					mediaHolder.iconImage.setImageBitmap(null);
					mediaHolder.iconImage.setTag(info);
					// Only videos get a thumbnail request; other VideoItemInfo entries keep a
					// blank image.
					if(info.isVideo()){
						VideoIconPool.getSingleton().getBitmap(AppContext.context, info.getPath(), new OnBitmapCropListener() {
							
							@Override
							public void onBitmapCropFinish(Bitmap bitmap) {
								if(bitmap==null||bitmap.isRecycled()){
									info.setReadIcon(false);
									return;
								}
								info.setReadIcon(true);
								// A cell rebound to another item meanwhile is left alone.
								if(mediaHolder.iconImage.getTag()==info)
									mediaHolder.iconImage.setImageBitmap(bitmap);
							}
						});
					}
					
					String addedTime = info.getAddedTime();
					// Only digit-only strings are parsed as a millisecond timestamp; null, empty
					// or non-digit values show the placeholder instead.
					if(addedTime != null && isNumeric(addedTime)) {
						String fileTime = dateFormat.format(Long.valueOf(addedTime));
						mediaHolder.timeText.setText(fileTime);
					} else {
						mediaHolder.timeText.setText("--/--/--");
					}
					long duration = info.getDuration();
					mediaHolder.totalTime.setText(formatter.format(duration));
					mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// There is no null check here, so setListener must be called before a
							// cell can be tapped.
							listener.onSelet(info);
						}
					});
				}
			}else{
				
				// If no ad view has been set, the cell shows an empty ad frame.
				mediaHolder.showAD();
				if(nativeAdView!=null){
					// detach the ad view from its previous holder before reusing it
					ViewGroup  parent=(ViewGroup) nativeAdView.getParent();
					if(parent!=null){
						// This empties the old parent of every child, not just the ad view.
						parent.removeAllViews();
					}
					mediaHolder.adView.addView(nativeAdView);
				}
			}
		}
	}

	

	@Override
	public int getItemCount() {
		// The two extra positions beyond the list are the ones getItemViewType maps to filler
		// cells.
		return objectList.size()+2;
	}
	
	public int getItemViewType(int position) {
		if(position>=objectList.size()){
			return 2;
		}else{
			return 1;
		}
	}
	
	public boolean isNumeric(String str) {
		// Matches non-empty strings made only of ASCII digits.
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
	
	public void setListener(GalleryAdapter.GalleryAdapterListener listener){
		
		this.listener=listener;
	}
	
	/**
	 * Only stores the view; cells that are already bound show it only after they are rebound.
	 */
	public void setAdView(View nativeAdView){
		
		this.nativeAdView=nativeAdView;
	}
}
