/*
 * Lists the user's saved items in a two-column grid and lets each tile be played, shared or
 * deleted. onCreate builds the views and loads the list from StudioInfoProvider on a background
 * thread. It then posts runnable to the main-thread handler, which copies the items into
 * objectList, attaches StudioAdapter and calls callShowAd. A native ad that loads, from Facebook
 * or AdMob, is handed to the adapter and marked by inserting the Integer 1 at index 1 of
 * objectList. objectList therefore mixes VideoItemInfo entries with that marker, and the delete
 * handler keeps the marker in step.
 */
package com.jalvomex.editoreffect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.utils.StudioInfoProvider;
import com.jalvomex.editoreffect.widgets.adapters.StudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;

public class StudioActivity extends FragmentActivityTemplate
{
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	/**
	 * Side length in pixels of one grid tile, reused to size the ad's image area so an ad tile
	 * matches the video tiles.
	 */
	private int iconSize;
	private TextView noFileText;
	private StudioInfoProvider studioInfoProvider;
	
	/**
	 * Written by the loader thread and read once runnable is posted back; null until then.
	 */
	private List<VideoItemInfo> infoList;
	/**
	 * Adapter's backing list; holds VideoItemInfo items plus the Integer 1 ad marker at index 1
	 * once an ad has loaded.
	 */
	private List<Object> objectList = new ArrayList<>();
	private StudioAdapter studioAdapter;
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	private NativeAd nativeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mystudio);
		
		TextView text = (TextView)findViewById(R.id.studio_logo_text);
		text.setTypeface(RightVideoApplication.TextFont);
		
		// Two columns share the screen width minus 30dp of spacing; e.g. a 1080-pixel screen where
		// 30dp is 90 pixels gives (1080 - 90) / 2 = 495 pixels per tile.
		iconSize = (ScreenInfoUtil.screenWidth(this)-ScreenInfoUtil.dip2px(this, 30))/2;
		
		noFileText = (TextView) findViewById(R.id.studio_no_file_text);
		
		findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		// With 2 columns and 10dp spacing there are three 10dp gaps across the row, which is the
		// 30dp subtracted when computing iconSize.
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenInfoUtil.dip2px(this, 10)));
		
		studioInfoProvider = new StudioInfoProvider(this);
		
		// Reading the list runs off the UI thread; the result reaches the views only by posting
		// runnable to the handler.
		new Thread(){
			@Override
			public void run()
			{
				infoList = studioInfoProvider.getList();
				handler.post(runnable);
			}
		}.start();
		
	}

	private Runnable runnable =new Runnable() {
		@Override
		public void run() {
			// With no items the empty text is shown and no adapter is set, so studioAdapter stays
			// null and callShowAd is not reached.
			if(infoList.size()<1){
				noFileText.setVisibility(View.VISIBLE);
                return;
            }
			noFileText.setVisibility(View.GONE);
			for(int i=0; i< infoList.size(); i++) {
				objectList.add(infoList.get(i));
			}
			studioAdapter = new StudioAdapter(StudioActivity.this, objectList);
			studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
				@Override
				public void onPlayBtnClick(VideoItemInfo itemInfo) {
					if(itemInfo.isVideo()){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(itemInfo != null) {
							File file = new File(itemInfo.getPath());
							Uri uri = null;
							try {
								// The content URI is requested first on every version, so if
								// FileProvider cannot map the file the exception skips the intent
								// entirely, even where a file URI would have been used.
								Uri uriForFile = FileProvider.getUriForFile(StudioActivity.this, getPackageName(), file);
								// From Android M on the content URI is sent; older versions get a
								// plain file URI.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									uri = uriForFile;
								} else {
									uri = Uri.fromFile(file);
								}

								// Lets the receiving player read the content URI without holding
								// its own storage permission.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 读取时的设置

								intent.setDataAndType(uri, "video/*");
								startActivity(intent);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
				@Override
				public void onDelBtnClick(VideoItemInfo itemInfo ,int position) {
					// Positions at or past the end of the list are ignored.
					if(objectList.size() > position){
						if(itemInfo != null){
							// The item is deleted through the provider before the list is
							// adjusted.
							studioInfoProvider.deleteVideoItemInfo(itemInfo);
							if(position == 0){
								if(objectList.size() > 1) {
									// Position 0 needs care because the ad marker sits at index 1;
									// if the next entry is not a VideoItemInfo it is the marker.
									if(objectList.get(1) instanceof VideoItemInfo){
										objectList.remove(position);

									}else {
										// With [A, ad, B], the marker is removed first, then A,
										// leaving [B]; adding the marker at index 1 appends it,
										// giving [B, ad].
										if(objectList.size() > 2){
											objectList.remove(1);
											objectList.remove(position);
											objectList.add(1,1);
										}else {
											// Only [A, ad] remained, so both go and the empty text
											// shows; removing index 1 before index 0 keeps both
											// indices valid.
											objectList.remove(1);
											objectList.remove(position);
											noFileText.setVisibility(View.VISIBLE);
										}
									}
								}else {
									// A was the only entry, so the list empties.
									objectList.remove(position);
									noFileText.setVisibility(View.VISIBLE);
								}
							}else {
								objectList.remove(position);
							}
							// Full refresh, since up to three list changes may have happened.
							studioAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onShareBtnClick(VideoItemInfo itemInfo) {
					Uri uri;
					try {
						File file = new File(itemInfo.getPath());
						// Shares a content URI on every version, unlike play, which falls back to
						// a file URI before M.
						uri = FileProvider.getUriForFile(StudioActivity.this, getPackageName(), file);
						Intent share_intent = new Intent();
						share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
						share_intent.setType("video/*");//设置分享内容的类型
						// setFlags replaces any existing flags; only read permission is granted to
						// the receiving app.
						share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						share_intent.putExtra(Intent.EXTRA_STREAM, uri);
						StudioActivity.this.startActivity(share_intent);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			});
			recyclerView.setAdapter(studioAdapter);
			callShowAd();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The adapter exists only when the list was non-empty, so the shared icon pool is cleared
		// only then.
		if(studioAdapter != null){
			VideoIconPool.getSingleton().clear();
		}
	}


	/**
	 * Column is taken as adapter position modulo spanCount, so every item is treated as one cell
	 * wide.
	 */
	public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;

		public GridSpacingItemDecoration(int spanCount, int spacing) {
			this.spanCount = spanCount;
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int itemPosition = parent.getChildAdapterPosition(view);
			int column = itemPosition % spanCount;
			// With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
			// gets left 5 and right 10. The outer edges are 10 and the gap between columns is 5 +
			// 5 = 10.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;

			// Only the first row gets a top inset while every row gets a bottom one, so rows are
			// separated by spacing exactly once.
			if (itemPosition < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		}
	}

	private void callShowAd() {
		// Ads are requested only when there are items to show and the device is online.
		if (infoList != null && infoList.size()> 0) {
			if (SysInfoUtil.isConnectingToInternet(this)) {
				// isChina selects AdMob directly; otherwise Facebook is tried first, and its
				// onError falls back to AdMob.
				if (SysConfig.isChina) {
					loadAdmobNormalAd();
				} else {
					loadFacebookNativeAd();
				}
			}
		}
	}

	private void loadFacebookNativeAd() {
		nativeAd = new NativeAd(this, "YOUR_FACEBOOK_STUDIO_PLACEMENT_ID");
		nativeAd.setAdListener(new AbstractAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				loadAd((NativeAd) ad);
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				loadAdmobNormalAd();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				super.onLoggingImpression(ad);
			}
		});
		nativeAd.loadAd();
	}

	private synchronized void loadAd(NativeAd ad) {
		if (null != ad) {
			// Detaches any earlier view registration before the ad is bound to a new layout.
			ad.unregisterView();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.studio_facebook_native, null, true);
			RelativeLayout imglayout = (RelativeLayout) adView.findViewById(R.id.ad_image_layout);
			// Square image area of iconSize so the ad tile lines up with the video tiles.
			imglayout.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			imglayout.setBackgroundResource(R.mipmap.img_studio_adbg);
			ImageView iconImg = (ImageView) adView.findViewById(R.id.native_ad_icon);
			TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
			MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
			TextView callToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
			title.setText(ad.getAdTitle());
			callToAction.setText(ad.getAdCallToAction());
			NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconImg);
			mediaView.setNativeAd(ad);
			LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
			AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
			adChoicesContainer.addView(adChoicesView);
			List<View> clickableViews = new ArrayList<>();
			// Only the title and call-to-action respond to clicks.
			clickableViews.add(title);
			clickableViews.add(callToAction);
			ad.registerViewForInteraction(adView, clickableViews);
			// add(1, ...) throws on an empty list, and the user may have deleted every item before
			// the ad arrived; with one item it appends the marker after it.
			if (objectList.size() > 0) {
				studioAdapter.setAdView(adView);
				objectList.add(1,1);
				studioAdapter.notifyDataSetChanged();
			}
		}
	}

	private void loadAdmobNormalAd() {
		if (SysInfoUtil.isConnectingToInternet(this)) {
			// Returns without requesting an ad when SysInfoUtil reports the WebView may not open.
			if (SysInfoUtil.isWebViewMayNotOpen(this)) {
				return;
			}
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated before the request so both listeners below share this one view: the
				// content listener fills it and onAdLoaded inserts it into the grid.
				final NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.studio_ad_content, null, true);
				AdLoader adLoader = new AdLoader.Builder(this, SysConfig.ADMOIB_STUDIO)
						.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
							@Override
							public void onContentAdLoaded(NativeContentAd ad) {
								populateContentAdView(ad, adView);
							}
						}).withAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								// Same empty-list guard and marker insertion as loadAd.
								if (objectList.size() > 0) {
									studioAdapter.setAdView(adView);
									objectList.add(1,1);
									studioAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
							}
						}).withNativeAdOptions(new NativeAdOptions.Builder()
								.build())
						.build();
				adLoader.loadAd(new AdRequest.Builder()
						.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
		RelativeLayout imglayout = (RelativeLayout) adView.findViewById(R.id.ad_image_layout);
		imglayout.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		imglayout.setBackgroundResource(R.mipmap.img_studio_adbg);
		// Asset views are registered with the ad view before setNativeAd binds the ad to them.
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		//add logo
		com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
		// The logo is optional; without it the logo view keeps its inflated state.
		if (logoImage != null) {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
		}
		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
		// Only the first image is shown; with none the image view is left as inflated.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}
		adView.setNativeAd(nativeContentAd);
	}
}
