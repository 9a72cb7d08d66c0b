/*
 * Lists saved videos in a two-column RecyclerView, where each row shows a thumbnail, the added
 * date and the duration. Rows whose list entry is not a VideoItemInfo show a native ad view
 * instead. Thumbnails load asynchronously from VideoIconPool, and the image's tag ensures a late
 * result lands only on the row still showing that video. Tapping a thumbnail moves a single
 * selection index and rebinds the old and new rows to show or hide their overlay. Play, share and
 * confirmed delete actions are passed to the StudioAdapterListener.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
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

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<Object> objectList;
	/**
	 * Index of the selected row, or −1 when none is selected.
	 */
	private int seletPos = -1;
	private StudioAdapterListener listener;
	private SimpleDateFormat dateFormat;
	/**
	 * Set to GMT so a duration in milliseconds prints as elapsed minutes and seconds: 75000 ms
	 * gives "01:15". Only minutes and seconds are shown, so 3,675,000 ms also prints "01:15".
	 */
	private SimpleDateFormat formatter;
	private int iconSize;
	private View nativeAdView;
	public StudioAdapter(Context con, List<Object> list) {
		this.context = con;
		if (list != null){
			objectList = list;
		} else {
			objectList = new ArrayList<>();
		}
		dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Two columns with 30 dp of total spacing: a 1080 px screen at density 3 gives (1080 − 90)
		// / 2 = 495 px per icon.
		iconSize =(ScreenInfoUtil.screenWidth(context) - ScreenInfoUtil.dip2px(context,30))/2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType ==1){
			View itemView=View.inflate(context, R.layout.studio_list_item,null);
			MediaHolder holder=new MediaHolder(itemView);
			return holder;
		}else{
			View itemView=new View(context);
			FillHolder holder=new FillHolder(itemView);
			return holder;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if(holder instanceof  MediaHolder){

			final MediaHolder mediaHolder=(MediaHolder)holder;


			if(objectList.get(position) instanceof VideoItemInfo ){

				mediaHolder.showMedia();
				final VideoItemInfo info=(VideoItemInfo) objectList.get(position);

				if(info!=null){

					// Clears the icon left from a recycled row and tags the view with this item.
					// The async callback compares that tag before setting its bitmap.
					mediaHolder.iconImage.setImageBitmap(null);
					mediaHolder.iconImage.setTag(info);
					if(info.isVideo()){
						mediaHolder.shareBtn.setVisibility(View.VISIBLE);

						VideoIconPool.getSingleton().getBitmap(AppContext.context, info.getPath(), new OnBitmapCropListener() {
							@Override
							public void onBitmapCropFinish(Bitmap b) {
								// Records whether a usable icon arrived; a null or recycled bitmap
								// leaves the image empty, and a row rebound to another video
								// meanwhile is left alone.
								if (b == null || b.isRecycled()) {
									info.setReadIcon(false);
									return;
								} else {
									if (mediaHolder.iconImage.getTag() == info)
										mediaHolder.iconImage.setImageBitmap(b);

									info.setReadIcon(true);
								}
							}

						});
					}

					mediaHolder.timeText.setText(dateFormat.format(Long.valueOf(info.getAddedTime())));
					mediaHolder.totalTime.setText(formatter.format(info.getDuration()));
					mediaHolder.iconImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the selected row again does nothing. Selecting row 5 while
							// row 2 is selected rebinds both, so row 2 hides its overlay and row 5
							// shows it.
							if(seletPos != position){
								int oldPos=seletPos;
								seletPos = position;
								notifyItemChanged(oldPos);
								notifyItemChanged(position);
							}
						}
					});

					mediaHolder.playBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(listener!=null){
								listener.onPlayBtnClick(info);
							}
						}
					});

					mediaHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(listener!=null){
								listener.onShareBtnClick(info);
							}
						}
					});

					mediaHolder.delBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
									.setMessage(R.string.studio_dialog_title)
									.setPositiveButton(R.string.studio_dialog_yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The selection is reset only when a listener handles
											// the delete, and the listener is given the position
											// this row was bound with.
											if(listener!=null){
												listener.onDelBtnClick(info,position);
												seletPos=-1;
											}
										}
									})
									.setNegativeButton(R.string.studio_dialog_no, null)
									.show();
						}
					});


					if (position == seletPos){
						mediaHolder.imgMask.setSelected(true);
						mediaHolder.selectedLayout.setVisibility(View.VISIBLE);
					} else {
						mediaHolder.imgMask.setSelected(false);
						mediaHolder.selectedLayout.setVisibility(View.GONE);
					}

				}

			}else{
				mediaHolder.showAD();
				if(nativeAdView!=null){
					// An ad view can have only one parent, so it is detached from its previous row
					// before being added here. removeAllViews clears every child of that parent,
					// not only the ad.
					ViewGroup parent=(ViewGroup)nativeAdView.getParent();
					if(parent!=null){
						parent.removeAllViews();
					}
					mediaHolder.adView.addView(nativeAdView);
				}

			}

		}
	}

	@Override
	public int getItemCount() {
		return objectList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions inside the list give type 1, the media/ad row; only positions at or past the
		// list's size give type 2, the filler row.
		if(position>=objectList.size()){
			return 2;
		}
		return 1;
	}

	public void setListener(StudioAdapterListener listener) {
		this.listener = listener;
	}

	public class MediaHolder extends RecyclerView.ViewHolder{

		public RelativeLayout mediaLayout;
		public RelativeLayout textLayout;
		public FrameLayout adView;
		public ImageView imgMask;
		public ImageView iconImage;
		public TextView timeText;
		public TextView totalTime;
		public ImageView playBtn;
		public ImageView delBtn;
		public ImageView shareBtn;
		public RelativeLayout selectedLayout;

		public MediaHolder(View view){
			super(view);

			// Multiplying before dividing keeps precision: 495 px gives a 495 x 618 item.
			view.setLayoutParams(new RecyclerView.LayoutParams(iconSize,iconSize * 5/4));

			mediaLayout=(RelativeLayout)view.findViewById(R.id.studio_media_layout);
			textLayout=(RelativeLayout)view.findViewById(R.id.studio_text_layout);
			adView=(FrameLayout)view.findViewById(R.id.studio_ad_view);
			selectedLayout =(RelativeLayout)view.findViewById(R.id.studio_selected_layout);

			iconImage=(ImageView)view.findViewById(R.id.img_studio_icon);
			imgMask = (ImageView)view.findViewById(R.id.img_studio_mask);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(iconSize,iconSize);
			mediaLayout.setLayoutParams(params);
			// The same params instance is shared by the selection layout, the icon and the mask,
			// so all three are iconSize square.
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
			selectedLayout.setLayoutParams(relativeLayoutParams);
			iconImage.setLayoutParams(relativeLayoutParams);
			imgMask.setLayoutParams(relativeLayoutParams);
			timeText=(TextView)view.findViewById(R.id.studio_time_text);
			timeText.setTypeface(RightVideoApplication.TextFont);
			totalTime=(TextView)view.findViewById(R.id.video_time_text);
			playBtn=(ImageView)view.findViewById(R.id.btn_studio_play);
			delBtn=(ImageView)view.findViewById(R.id.btn_studio_delete);
			shareBtn=(ImageView)view.findViewById(R.id.btn_studio_share);
		}

		/**
		 * Media rows and ad rows share this layout; the two methods toggle which half is visible,
		 * since a recycled holder may have shown the other kind before.
		 */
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



	public interface StudioAdapterListener{
		void onPlayBtnClick(VideoItemInfo info);
		void onShareBtnClick(VideoItemInfo info);
		void onDelBtnClick(VideoItemInfo info,int position);
	}

	public class FillHolder extends RecyclerView.ViewHolder{

		public FillHolder(View view){
			super(view);
			// Half the screen width by 90 dp.
			int w = ScreenInfoUtil.screenWidth(context)/2;
			int h = ScreenInfoUtil.dip2px(context,90);
			view.setLayoutParams(new RecyclerView.LayoutParams(w,h));
		}

	}

	public void setAdView(View adView){
		this.nativeAdView=adView;
	}
}
