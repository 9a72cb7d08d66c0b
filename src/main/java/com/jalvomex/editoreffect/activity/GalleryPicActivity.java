/*
 * Lets the user pick photos from device folders, with one pager tab per folder plus an "all" tab,
 * then either passes the collected URIs to CropPicActivity or, in single-select mode, returns one
 * URI to the caller. Folder paths come from a MediaStore query in findFolder, and each tab is a
 * GalleryFragment. Picks arrive through the MediaSelectedListener callback onHasSelected, which
 * appends to uriList, updates the horizontal strip of chosen photos and asks every created page to
 * redraw. Removals go through onHasNoSelected, which hides the OK button once uriList is empty.
 * isRelease decides whether onDestroy clears the shared IconBitmapPool, and an ad area is filled
 * by a native ad, with a banner as fallback.
 */
package com.jalvomex.editoreffect.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.utils.IconBitmapPool;
import com.jalvomex.editoreffect.widgets.PagerSlidingTabStrip;
import com.jalvomex.editoreffect.widgets.adapters.GallerySelectedListAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.ad.AdmobAdLoder;
import mobi.alriro.lib.sysutillib.SysInfoUtil;

import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.MediaSelectedListener;

public class GalleryPicActivity extends FragmentActivityTemplate implements MediaSelectedListener, CropListener,
		FragmentManager.OnBackStackChangedListener {
	/**
	 * Runs the delayed back-key unlock and the iniActivity call posted after a permission grant,
	 * both on the main thread.
	 */
	private Handler handler = new Handler();
	private View okButtn;
	private PagerSlidingTabStrip tab;
	private ViewPager pager;

	private View bottomBar;
	private TextView selectImageNum;

	private RecyclerView recyclerView;
	private GallerySelectedListAdapter selectedListAdapter;
	private NativeAd nativeAd;
	private List<String> folderList;
	private List<GalleryFragment> galleryFragmentSet;
	/**
	 * Holds only the most recent batch passed to onHasSelected, since it is cleared on each call.
	 */
	private List<MediaItem> mediaItemList = new ArrayList<MediaItem>();

	/**
	 * Read from START_ACTIVITY_KEY in onCreate; only SELECT_SINGLE changes behaviour in this
	 * class, as it hides the bottom bar and returns the first pick at once.
	 */
	private int startActivtyType = COLLAGE_ACTIVITY;

	public static final String START_ACTIVITY_KEY = "start_activity_key";
	public static final String MAX_SELECT_PIC_KEY = "max_select_pic_key";
	public static final String TEMPLATE_NUMBER_KEY = "template_number_key";
	public static final int MAX_IMAGE_SUM = 20;
	public static final String SELECT_SINGLE_RESULT_URI_KEY = "select_single_result_key";
	public static final int COLLAGE_ACTIVITY = 1;
	public static final int MAGZINE_ACTIVITY = 2;
	public static final int SELECT_SINGLE = 3;

	public static final int SCRAP_ACTIVITY = 4;
	public static final int COLLAGE_ACTIVITY_SELECT_TEMPLATE = 5;

	public static final int REQUEST_CAMERA = 6;

	public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
	public static final String SELECT_ID_KEY = "select_id_key";

	/**
	 * Passed to every GalleryFragment as its selection limit, so each page is created with a limit
	 * of 10.
	 */
	private int selectSum = 10;
	/**
	 * Ordered list of everything chosen so far; the strip adapter is built over it, and the OK
	 * button sends it to the crop screen as strings.
	 */
	List<Uri> uriList = new ArrayList<Uri>();
	private FrameLayout mAdView;

	/**
	 * Stays false until 1.5 s after onResume; until then onKeyDown ignores the back key.
	 */
	private boolean keyBack = false;
	/**
	 * When true, onDestroy clears IconBitmapPool. It is set false in single-select mode and before
	 * handing off to another screen, so the pool is not cleared again on the way out.
	 */
	private boolean isRelease = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_pic);

		// A caller can pass earlier picks as the "uris" string list, the same key clickOkListener
		// writes, so the strip starts filled.
		Intent intent = getIntent();
		ArrayList<String> str = intent.getStringArrayListExtra("uris");
		if(str != null){
			for(String s : str){
				uriList.add(Uri.parse(s));
			}
		}

		startActivtyType = intent.getIntExtra(START_ACTIVITY_KEY, COLLAGE_ACTIVITY);
		// Must run before the size check below, because it creates okButtn, recyclerView and
		// selectedListAdapter.
		iniActivity();

		if (uriList.size() > 0) {
			okButtn.setOnClickListener(clickOkListener);
			okButtn.setVisibility(View.VISIBLE);
			// Shows the newest preselected item; for three URIs this scrolls to index 2.
			recyclerView.scrollToPosition(uriList.size() - 1);
			selectImageNum
					.setText(String.valueOf(selectedListAdapter.getItemCount()));
		}


		if (startActivtyType == SELECT_SINGLE) {
			isRelease = false;
			bottomBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager
					.getLayoutParams();
			// With the bottom bar gone, the pager's bottom margin is set to 0 so it fills the
			// space the bar used.
			params.bottomMargin = 0;
			pager.setLayoutParams(params);
		}

		mAdView = (FrameLayout) findViewById(R.id.ad_view);
		// With no connection the ad area is hidden and no ad is requested; otherwise
		// SysConfig.isChina chooses the banner or the native ad, and a native-ad error falls back
		// to the banner.
		if (!SysInfoUtil.isConnectingToInternet(this)) {
			mAdView.setVisibility(View.GONE);
		}else {
			if(SysConfig.isChina){
				loadAdmobNormalAd();
			}else{
				loadFacebookNativeAd();
			}
		}

	}

	/**
	 * Finds the views, builds the folder tabs and the selection strip. It also runs again from
	 * onRequestPermissionsResult after storage access is granted, which builds new adapters and a
	 * new galleryFragmentSet.
	 */
	private void iniActivity() {
		findViewById(R.id.gallery_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		okButtn = findViewById(R.id.gallery_next);

		bottomBar = findViewById(R.id.gallery_bottom_bar);

		TextView appTxt = (TextView) findViewById(R.id.app_logo_txt);

		selectImageNum = (TextView) findViewById(R.id.gallery_num);
		TextView tvSelected = (TextView) findViewById(R.id.tv_selected);
		appTxt.setTypeface(RightVideoApplication.TextFont);

		tvSelected.setTypeface(RightVideoApplication.TextFont);
		if(SysConfig.isChina){
			appTxt.getPaint().setFakeBoldText(true);
			appTxt.setTextSize(20);
			tvSelected.getPaint().setFakeBoldText(true);
		}
		selectImageNum.setTypeface(RightVideoApplication.TextFont);
		findViewById(R.id.gallery_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clear replaces the strip adapter instead of notifying it, then sets up
						// the same tap-to-remove listener again and hides the OK button via
						// onHasNoSelected.
						if (uriList.size()>0) {
							uriList.clear();
							selectedListAdapter = null;
							selectedListAdapter = new GallerySelectedListAdapter(RightVideoApplication.context, uriList);
							selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (uriList.size()>position) {
										uriList.remove(position);
										selectedListAdapter.removeData(position);
										selectedListAdapter.setItemClickListener(this);
										recyclerView.scrollToPosition(position-1);
										selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
										onHasNoSelected();
									}
								}
							});
							recyclerView.setAdapter(selectedListAdapter);
							selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
							onHasNoSelected();
						}
					}
				});

		tab = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tab.setSelectShowDot(true);
		pager = (ViewPager) findViewById(R.id.pager);
        folderList = findFolder();

		// The "all" entry goes in front of any DCIM folder that findFolder placed first, so DCIM
		// ends up as the second tab.
		folderList.add(0, "all");
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
						getSupportFragmentManager());

		pager.setAdapter(adapter);
		tab.setViewPager(pager);

		galleryFragmentSet = new ArrayList<GalleryFragment>();

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(RightVideoApplication.context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		// Tapping a strip thumbnail removes that photo: first from uriList, then from the adapter,
		// then the counter is refreshed and onHasNoSelected hides the OK button if nothing is
		// left.
		selectedListAdapter = new GallerySelectedListAdapter(RightVideoApplication.context, uriList);
		selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (uriList.size() > position) {
					uriList.remove(position);
					selectedListAdapter.removeData(position);
					// The listener sets itself on the adapter again after each removal.
					selectedListAdapter.setItemClickListener(this);
					recyclerView.scrollToPosition(position - 1);
					selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
					onHasNoSelected();
				}
			}
		});

		recyclerView.setAdapter(selectedListAdapter);
	}

	/**
	 * Maps each folderList entry to one GalleryFragment page, with the folder's last path part as
	 * the tab title.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page allows several photos, no multi-video, photos and videos together, starts
			// with an empty preselection, and is limited to one folder and to selectSum items.
			GalleryFragment fragment = GalleryFragment.newInstance(
					new MediaOptions.Builder().canSelectMultiPhoto(true)
							.canSelectMultiVideo(false)
							.canSelectBothPhotoVideo()
							.setMediaListSelected(new ArrayList<>()).build(),
					folderList.get(position), selectSum,
					null);
			// Recorded so onHasSelected and onHasNoSelected can redraw every page and onDestroy
			// can release each one. getItem runs only for pages the fragment manager does not
			// already hold.
			galleryFragmentSet.add(fragment);
			return fragment;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			String dir = folderList.get(position);

			// Keeps the text after the last slash: "/storage/emulated/0/DCIM/Camera" becomes
			// "Camera", and "all" has no slash, so lastIndexOf gives -1 and the whole string is
			// kept.
			return dir.substring(dir.lastIndexOf("/") + 1, dir.length());
		}
		@Override
		public int getCount() {
			return folderList.size();
		}
	}

	/**
	 * Returns each distinct folder holding at least one image over 100000 bytes. The order follows
	 * each folder's newest image, with the first folder whose path contains "DCIM" moved to the
	 * front. If the query fails or matches nothing, the list comes back empty or partial, and
	 * onCreate still adds "all".
	 */
	private List<String> findFolder() {
		List<String> folderList = new ArrayList<String>();
		try {
			String[] projImage = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};

			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projImage, MediaStore.Images.Media.SIZE + ">?", new String[]{"100000"},
					MediaStore.Images.Media.DATE_ADDED + " desc");
			if (cursor != null) {
				String path = null;
				// 遍历Cursor
				while (cursor.moveToNext()) {
					// Column 1 is DATA, the file path, taken from the projection above.
					path = cursor.getString(1);
					// Requiring a slash at index 1 or later skips files directly under the root,
					// where cutting at the slash would leave an empty folder name. For example,
					// ".../DCIM/Camera/a.jpg" gives ".../DCIM/Camera".
					if(path != null && path.lastIndexOf("/")>=1){
						path=path.substring(0,path.lastIndexOf("/"));
						// Rows come newest first, so a folder is added when its newest image is
						// seen and later rows from it are skipped.
						if(!folderList.contains(path)){
							folderList.add(path);
						}
					}
				}
				cursor.close();

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		int index = -1;
		for (String dir : folderList) {
			if (dir.contains("DCIM")) {
				index = folderList.indexOf(dir);
				break;
			}
		}

		// Moves only the first DCIM match; other DCIM subfolders keep their place.
		if (index != -1){
			String dir = folderList.remove(index);
			folderList.add(0, dir);
		}

		return folderList;
	}

	@Override
	public void onSuccess(MediaItem item) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ignores the back key for 1.5 s after the screen resumes, so a press meant for the
		// previous screen does not close this one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				keyBack = true;
			}
		}, 1500);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the strip thumbnails when coming back from another screen, but only if something
		// is selected.
		if(uriList.size()>0)
            selectedListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRelease) {
			IconBitmapPool.getSingleton().clear();
		}
		// Every page that getItem created is released, including pages now off screen.
		for (GalleryFragment fragment : galleryFragmentSet) {
            if (fragment != null)
                fragment.release();
		}
	}

	@Override
	public void onBackStackChanged() {

	}


	@Override
	public void onHasNoSelected() {
		// Called once a photo left the strip (a tap on it there or in a page, or Clear): every page
		// shows the strip again.
		for (GalleryFragment fragment : galleryFragmentSet) {
			fragment.showSelection();
		}
		// Once the selection is empty, the OK button is hidden and stops responding, and the tab
		// dot marker is cleared with -1.
		if(uriList.size() == 0) {
			okButtn.setOnClickListener(null);
			okButtn.setVisibility(View.GONE);
			tab.setDotsPosition(-1);
			tab.invalidate();
		}
	}

	/**
	 * Hands the selection to CropPicActivity under "uris". It clears the bitmap pool first, then
	 * sets isRelease false so onDestroy does not clear it a second time.
	 */
	private View.OnClickListener clickOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<String> list = new ArrayList<String>();
			for(Uri uri : uriList){
				list.add(uri.toString());
			}
			if(list.size()>0){
				IconBitmapPool.getSingleton().clear();
				Intent intent = new Intent(GalleryPicActivity.this, CropPicActivity.class);
				intent.putStringArrayListExtra("uris",list);
				startActivity(intent);

				isRelease = false;
				GalleryPicActivity.this.finish();
			}

		}
	};

	@Override
	public void onHasSelected(List<MediaItem> mediaList) {
		// Keeps a copy of the batch, so later changes to the caller's list do not affect it.
		mediaItemList.clear();
		for (MediaItem mediaItem : mediaList) {
			mediaItemList.add(mediaItem);
		}
		if (mediaItemList.size() > 0) {

			// In single-select mode the first item's origin URI is returned under "uri" with
			// result code 2 and the screen closes. If that URI is null, nothing is returned.
			if (startActivtyType == SELECT_SINGLE) {
				MediaItem item = mediaItemList.get(0);
				if (item != null && item.getUriOrigin() != null) {
					Intent data = new Intent();
					data.putExtra("uri",item.getUriOrigin().toString());
					setResult(2, data);
					isRelease = false;
					GalleryPicActivity.this.finish();
				}
			} else {
				okButtn.setOnClickListener(clickOkListener);
				okButtn.setVisibility(View.VISIBLE);
				if (selectedListAdapter != null) {
					for(MediaItem mediaItem : mediaItemList){
						uriList.add(mediaItem.getUriOrigin());
					}
					// Every URI in the batch is appended, but the adapter is given only the last
					// index; with 2 photos already chosen and 1 new, that index is 2.
					selectedListAdapter.addData(uriList.size()-1);
					recyclerView.scrollToPosition(uriList.size() - 1);
					selectImageNum.setText(String.valueOf(selectedListAdapter
							.getItemCount()));
					for (GalleryFragment fragment : galleryFragmentSet) {
						fragment.showSelection();
					}
				}
			}
		}
		// Marks the current tab with a dot after every batch, including in single-select mode.
		tab.setDotsPosition(pager.getCurrentItem());
		tab.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// tempUri is the MediaStore row that takePicture created for the camera to write
				// into. On success it joins the selection like a gallery pick.
				if (selectedListAdapter != null && tempUri != null) {
					okButtn.setVisibility(View.VISIBLE);
					okButtn.setOnClickListener(clickOkListener);
					uriList.add(tempUri);
					selectedListAdapter.addData(uriList.size()-1);
					recyclerView.scrollToPosition(uriList.size() - 1);
					selectImageNum.setText(String.valueOf(selectedListAdapter
							.getItemCount()));
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if(requestCode == REQUEST_CAMERA){
				// On cancel, the empty row inserted by takePicture is deleted so it does not stay
				// in the media store.
				deleteTemp();

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches the default handling. Back closes the
		// screen only once keyBack is set.
		if (keyBack) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				GalleryPicActivity.this.finish();
			}
		}
		return true;
	}

	//////////////////////////////Permission////////////////////////////////////////
	public  boolean requestPermission(String permission) {
		// Returns true only when the permission is already granted. Otherwise it requests it under
		// EXTERNAL_STORAGE_REQ_CODE and returns false, and the answer arrives in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(GalleryPicActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					GalleryPicActivity.this, permission)) {
				ActivityCompat.requestPermissions(GalleryPicActivity.this,
						new String[] { permission },
						EXTERNAL_STORAGE_REQ_CODE);
			} else {
				// 不需要解释为何需要该权限，直接申请权限
				ActivityCompat.requestPermissions(GalleryPicActivity.this,
						new String[]{permission},
						EXTERNAL_STORAGE_REQ_CODE);
			}

			// EXTERNAL_STORAGE_REQ_CODE 是自定义的int常量
		} else {
			// 已经有此权限，直接执行操作

			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case EXTERNAL_STORAGE_REQ_CODE: {
			// A grant rebuilds the screen on the next main-loop turn. A denial, or an empty result
			// array when the request is interrupted, closes the activity.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						iniActivity();
					}
				});
			} else {
				finish();
			}

		}
		}
	}
	private Uri tempUri;

	/**
	 * Inserts an image row first to get a content URI, then asks the camera app to write there and
	 * grants it read and write access. If the insert fails, the camera starts without an output
	 * URI and onActivityResult adds nothing.
	 */
	private void takePicture() {

		ContentValues value = new ContentValues(1);
		value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
		value.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		tempUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		if(tempUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void deleteTemp() {
		if (tempUri != null) {
			getContentResolver().delete(tempUri, null, null);
		}
	}

	private void loadFacebookNativeAd() {
		nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");

		nativeAd.setAdListener(new AbstractAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				Log.i("MyData", "on error loadAdmobNormalAd");
				loadAd((NativeAd) ad);
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.i("MyData", "on error loadAdmobNormalAd");
				loadAdmobNormalAd();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				super.onLoggingImpression(ad);
				Log.i("MyData", "on error onLoggingImpression");
			}
		});
		nativeAd.loadAd();
	}

	/**
	 * Inflates the native ad layout into mAdView and fills it with title, body, call-to-action,
	 * icon and the AdChoices badge. Only the call-to-action view is registered for clicks.
	 */
	private synchronized void loadAd(NativeAd ad) {
		if (ad != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View adView = inflater.inflate(R.layout.layout_facebook_banner,
					null, true);
			mAdView.addView(adView);

			ImageView nativeAdIcon = (ImageView) adView
					.findViewById(R.id.nativeAdIcon);
			TextView nativeAdTitle = (TextView) adView
					.findViewById(R.id.nativeAdTitle);
			TextView nativeAdBody = (TextView) adView
					.findViewById(R.id.nativeAdBody);
			TextView nativeAdCallToAction = (TextView) adView
					.findViewById(R.id.nativeAdCallToAction);

			// Set the Text.
			nativeAdTitle.setText(ad.getAdTitle());
			nativeAdBody.setText(ad.getAdBody());
			nativeAdCallToAction.setText(ad.getAdCallToAction());

			// Download and display the ad icon.
			NativeAd.Image adIcon = ad.getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
			LinearLayout adChoicesContainer = (LinearLayout) adView
					.findViewById(R.id.ad_choices_container);
			AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
			adChoicesContainer.addView(adChoicesView);

			// Register the CTA button to listen for clicks.
			List<View> clickableViews = new ArrayList<View>();
			clickableViews.add(nativeAdCallToAction);

			ad.registerViewForInteraction(mAdView, clickableViews);

		}
	}

	protected void loadAdmobNormalAd() {
		// Also called as the native-ad fallback, so it checks the connection again and skips when
		// SysInfoUtil reports a WebView may not open.
		if (!SysInfoUtil.isConnectingToInternet(this)) {
			return;
		}

		if (SysInfoUtil.isWebViewMayNotOpen(this)) {
			return;
		}

		try {
			// Looks up the same ad_view container as the mAdView field; the failure listener hides
			// it through the field.
			FrameLayout mAdView = (FrameLayout) this.findViewById(R.id.ad_view);
			mAdView.setVisibility(View.VISIBLE);
			AdmobAdLoder loader = (AdmobAdLoder) AdLoaderFactory
					.getDefaultAdLoader();
			loader.loadAdView(this, mAdView,
					"ca-mb-app-pub-0000000000000000/0000000000");
			loader.getAdView().setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int i) {

					super.onAdFailedToLoad(i);
					GalleryPicActivity.this.mAdView.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
		}
	}

}
