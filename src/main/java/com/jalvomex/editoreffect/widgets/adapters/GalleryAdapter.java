/*
 * Shows each VideoItemInfo in infoList as a square cell one third of the screen wide. Each cell
 * has a thumbnail fetched asynchronously from VideoIconPool and the video's duration as minutes
 * and seconds. The image view's tag links a cell to the item it currently shows, so a late
 * thumbnail is drawn only if the cell hasn't been rebound. Tapping a cell passes its item to
 * GalleryAdapterListener.onSelet.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	/**
	 * A non-null list passed to the constructor is kept by reference, not copied.
	 */
	private List<VideoItemInfo> infoList=new ArrayList<VideoItemInfo>();
	private GalleryAdapterListener listener;
	private SimpleDateFormat formatter;
	private SimpleDateFormat bigFormatter;
	
	private Handler handler=new Handler();
	public GalleryAdapter(Context context,List<VideoItemInfo> infoList){
		
		this.context=context;
		if(infoList!=null){
			this.infoList=infoList;
		}else{
			this.infoList=new ArrayList<VideoItemInfo>();
		}
		
		// GMT is set on this formatter so a millisecond duration prints without a zone offset;
		// 65000 gives "01:05".
		formatter = new SimpleDateFormat("mm:ss");
		bigFormatter = new SimpleDateFormat("MM-dd-yy HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}


	
	public class GalleryHolder extends RecyclerView.ViewHolder{
		public ImageView iconImage;
		public TextView timeText;
		
		public GalleryHolder(View itemView) {
			super(itemView);
			// A 1080 px screen gives square cells of 360 px.
			int width=ScreenInfoUtil.screenWidth(context)/3;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(width, width));
			
			iconImage=(ImageView)itemView.findViewById(R.id.img_video_icon);
			timeText=(TextView)itemView.findViewById(R.id.video_time_text);
		}
	}
	
	public class FillHolder extends RecyclerView.ViewHolder{

		public FillHolder(View itemView) {
			super(itemView);
			int width=ScreenInfoUtil.screenWidth(context)/3;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dip2px(context, 90)));
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		if(viewType==1){
			View view= View.inflate(context, R.layout.gallery_list_item, null);
			return new GalleryHolder(view);
		}else{
			
			View view=new View(context);
			return new FillHolder(view);
		}
		
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
		if(holder instanceof GalleryHolder){
			
			final GalleryHolder galleryHolder=(GalleryHolder)holder;
			final VideoItemInfo info = infoList.get(position);
			if(info != null){
				// Clearing first keeps the previous video's thumbnail off a reused cell while the
				// new one loads; the tag set next is what the callback compares.
				galleryHolder.iconImage.setImageBitmap(null);
				galleryHolder.iconImage.setTag(info);
				VideoIconPool.getSingleton().getBitmap(AppContext.context, info.getPath(), new OnBitmapCropListener() {
					
					@Override
					public void onBitmapCropFinish(Bitmap bitmap) {
						// A missing or recycled bitmap marks the item as not read, and the cleared
						// image stays empty. A cell rebound to another video meanwhile is left alone.
						if(bitmap==null||bitmap.isRecycled()){
							info.setReadIcon(false);
							return;
						}
						info.setReadIcon(true);
						if(galleryHolder.iconImage.getTag()==info)
							galleryHolder.iconImage.setImageBitmap(bitmap);
					}
				});
				long duration = info.getDuration();
				galleryHolder.timeText.setText(formatter.format(duration));
				
				// The position captured at bind time is used at click time to read the item again.
				// The listener is not null-checked, so it must be set before any tap.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onSelet(infoList.get(position));
					}
				});
			}
		}
	}
	
	public int getItemViewType(int position) {
		if(position>=infoList.size()){
			return 2;
		}else{
			return 1;
		}
	}

	@Override
	public int getItemCount() {
		return infoList.size();
	}
	
	public void setListener(GalleryAdapter.GalleryAdapterListener listener){
		
		this.listener=listener;
	}
	
	/**
	 * Picks the unit by thresholds of 1024, 1024² and 1024³, then divides and keeps two decimals.
	 * For example, 1536 gives 1.5 and prints "1.50K", 500 prints "500.00B", and 0 prints ".00B"
	 * because "#.00" drops a zero integer part.
	 */
	private String FormetFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	public interface GalleryAdapterListener{
		
		void onSelet(VideoItemInfo videoItemInfo);
	}
}
