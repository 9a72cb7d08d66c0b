/*
 * Runs the save-and-share screen. On its first resume it encodes the static videoProject with a
 * recorder picked by the slideshow flag and the API level, and shows progress as it goes. When
 * encoding ends it registers the output with MediaStore and reveals the play and share buttons.
 * The recorder field doubles as the "encoding in progress" flag: the back button, the back key and
 * the exit dialog check it, finishing or cancelling clears it, and onError swaps in a fallback
 * recorder only while it is set. A wake lock held between onResume and onPause keeps the screen
 * on. An asset placeholder fills the ad area until a Facebook native ad or an AdMob 300x250 ad
 * loads; the AdMob ad is used in SysConfig.isChina mode or after a Facebook error.
 */
package com.jalvomex.editoreffect.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.widgets.SaveProgressWidget;
import com.jalvomex.editoreffect.widgets.TagDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AbsRecorder;
import mobi.alriro.ffplayerlib.core.PicRecorder;
import mobi.alriro.ffplayerlib.core.PicRecorder2;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AD300_250AdmobLoder;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.share.ShareOtherApp;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;

public class ShareActivity extends FragmentActivityTemplate {
    private SaveProgressWidget saveProgress;
    private TextView processText,saveDoneText,saveProText;
    private ImageView adPreview, play;
    private FrameLayout adLayout;
    /**
     * Intent extra key holding PIC or VIDEO; with VIDEO, leaving the screen also starts
     * VideoActivity.
     */
    public static final String SHARE_KEY = "share_key";
    public static final int PIC = 1;
    public static final int VIDEO = 2;

    /**
     * True until the first onResume, so the layout sizing and the encode start run once and not on
     * every return to the screen.
     */
    private boolean isCreate = true;
    private Handler handler = new Handler();
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so the project is read from the class and not from the intent. onCreate and click
     * return or skip when it is null, but codeing and the coding callbacks expect it to be set.
     */
    public static VideoProject videoProject;
    /**
     * Non-null from the start of codeing until stop() or a cancel clears it, and every "is
     * encoding still running" check reads this field.
     */
    private AbsRecorder recorder;
    /**
     * Wall-clock time at which encoding started, read in stop() to get the elapsed save time.
     */
    private long start;
    /**
     * Formats the percentage with one decimal, for example 53.66 becomes "53.7" and 0.5 stays
     * "0.5".
     */
    private DecimalFormat df = new DecimalFormat("#0.0");
    private FrameLayout dialogLayout;
    private TagDialog tagDialog;
    private View shareContent;
    /**
     * Defaults to PIC when the intent carries no SHARE_KEY extra.
     */
    private int shareType = 0;

    /**
     * The share target last tapped; each button sets it and then passes it straight to click.
     */
    private ShareType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // A missing extra yields PIC, so only an explicit VIDEO value sends the user back to
        // VideoActivity on exit.
        shareType = getIntent().getIntExtra(SHARE_KEY, PIC);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen and CPU awake; onResume acquires it and onPause
        // releases it, so the two calls stay paired across pause and resume.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");


        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
        adPreview = (ImageView) findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);

        processText = (TextView) findViewById(R.id.process_text);
        saveDoneText = (TextView) findViewById(R.id.txt_save_done);
        saveProText = (TextView) findViewById(R.id.save_progress_text);
        processText.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina){
            processText.setTextColor(Color.parseColor("#8A8A8A"));
            processText.setBackgroundResource(R.drawable.shape_share_buttons_bg);
        }
        saveDoneText.setTypeface(RightVideoApplication.TextFont);

        TextView logoText = (TextView)findViewById(R.id.logo_txt);
        logoText.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina){
            logoText.getPaint().setFakeBoldText(true);
            logoText.setTextSize(20);//设置字体大小
        }
        play = (ImageView) findViewById(R.id.video_save_done_play);
        dialogLayout = (FrameLayout)findViewById(R.id.dialog);
        adLayout = (FrameLayout)findViewById(R.id.ad_layout);
        
        // Returning true consumes every touch on the text, so taps on it never reach the views
        // beneath it.
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a recorder exists an encode is running, so leaving goes through the
                // confirm dialog instead of finishing straight away.
                if (recorder!=null){
                    dialogCancel();
                }else {
                    finish();
                    if(shareType == VIDEO){
                        Intent intent = new Intent(ShareActivity.this,VideoActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });
        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });
        findViewById(R.id.btn_share_messager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MESSAGER;
                click(type);
            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });
        // In SysConfig.isChina mode the row of app-specific share buttons is hidden.
        if (SysConfig.isChina){
            findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
        }
        AndroidBug5497Workaround.assistActivity(this);
        // Shows the placeholder image first; whichever network loads later hides it again.
        loadNativeAd();
        if(SysConfig.isChina){
            loadAdmobNormalAd();
        }else {
            loadFacebookNativeAd();
        }


        if (videoProject != null) {
            if (videoProject.getVideoStickerList() != null && videoProject.getVideoStickerList() != null && videoProject.getVideoStickerList().size() > 0) {
            }


            if (videoProject.getMusicPartSize() > 0) {
            }

            for (VideoPart part : videoProject.getVideoPartList()) {
                if (part.getFilterType() != GPUFilterType.NOFILTER) {
                    part.getFilterType();
                }

                if (part.getStartFrameIndex() == 0) {
                    if (part.getEndFrameIndex() >= part.getVideoSource().getLengthInFrames()) {
                    }
                }
            }

            if (videoProject.isUseVignette()) {
            }
            Long lengthInTime = videoProject.getLengthInTime();
            if (lengthInTime > 30 * 1000L) {

                if (lengthInTime > 60 * 1000L) {

                    if (lengthInTime > 3 * 60 * 1000L) {
                        if (lengthInTime < 8 * 60 * 1000L) {
                        }
                    }
                }
            }

            VideoOutputSize outputSize = videoProject.getOutputSize();
            if (outputSize == VideoOutputSize.DPI_320) {
            }
            if (outputSize == VideoOutputSize.DPI_480) {
            }
            if (outputSize == VideoOutputSize.DPI_640) {
            }
            if (outputSize == VideoOutputSize.DPI_720) {
            }
            if (outputSize == VideoOutputSize.DPI_1080) {
            }
        }
    }

    /**
     * Builds a recorder only when none exists, so a fallback set by onError is kept and reused.
     * The "2" recorder classes are used from API 18 (JELLY_BEAN_MR2) up, the others below that,
     * and slideshows get the Pic variants. Any exception thrown while building or starting is
     * printed and leaves the screen in its progress state.
     */
    private void codeing(){
        try {
            if (recorder == null){
                if (videoProject.isSlideshow()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        recorder = new PicRecorder2(videoProject);
                    } else {
                        recorder = new PicRecorder(videoProject);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        recorder = new VideoRecorder2(videoProject);
                    } else  {
                        recorder = new VideoRecorder(videoProject);
                    }
                }
            }

            // The listener reports start, progress, finish and error, and the finish and error
            // steps each change the recorder field.
            recorder.startCodeing(new VideoCodingListener() {
                @Override
                public void start() {
                    // Stamped here and not in codeing, so the elapsed time in stop() covers only
                    // the encoding itself.
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");

                }

                @Override
                public void stop() {
	                if (SysConfig.isChina) {
		                Toast.makeText(RightVideoApplication.context, "微趣小视频 ：保存成功", Toast.LENGTH_LONG).show();
	                } else {
		                Toast.makeText(RightVideoApplication.context, "MagoVideo : Save done", Toast.LENGTH_LONG).show();
	                }
                    // In SysConfig.isChina mode the "Save to" text stays visible; elsewhere it is
                    // hidden once saving ends.
                    if (!SysConfig.isChina)
                        processText.setVisibility(View.GONE);

                    saveProText.setVisibility(View.GONE);
                    saveProgress.stop();
                    shareContent.setVisibility(View.VISIBLE);

                    play.setVisibility(View.VISIBLE);
                    // The play button is wired only after a successful encode, so it can never
                    // open a file that is not finished yet.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getVideoOutPath() != null) {
                                File mFile = new File(videoProject.getVideoOutPath());
                                try {
                                    // The FileProvider authority is the package name. Below API 23
                                    // (M) the content URI is swapped for a plain file URI, and the
                                    // read-permission flag is added either way.
                                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), mFile);
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                        uri = Uri.fromFile(mFile);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "video/*");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // An empty output path skips the save-done text and the MediaStore insert.
                    if (!videoProject.getVideoOutPath().isEmpty()) {
                        if (SysConfig.isChina)
                            saveDoneText.setVisibility(View.GONE);
                        else
                            saveDoneText.setText("Save to ："+ videoProject.getVideoOutPath());

                        try {
                            // Inserts a row with the file path, the duration in milliseconds and
                            // the mp4 type, so gallery apps list the video without a media scan; a
                            // failed insert is only printed.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, videoProject.getVideoOutPath());
                            values.put(MediaStore.Video.VideoColumns.DURATION, videoProject.getLengthInTime());
                            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Long save_time = System.currentTimeMillis() - start;
                        if (save_time > 60 * 1000)
                            if (save_time > 3 * 60 * 1000)
                                if (save_time < 8 * 60 * 1000)
                        ;
                    }
                    // Clearing the field marks encoding as finished. The back button and back key
                    // then exit without the confirm dialog, and a later onError does nothing.
                    recorder =null;
                }

                // Falls back to the non-"2" recorder types, which do not depend on the API level
                // check. codeing() then keeps this recorder because it is non-null, and restarts
                // encoding with it. No fallback starts once the encode was cancelled or the screen
                // destroyed, which clear the recorder.
                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    if (recorder == null) return;
                    if (videoProject.isSlideshow()) {
                        recorder = new PicRecorder(videoProject);
                    } else {
                        recorder = new VideoRecorder(videoProject);
                    }
                    codeing();
                }

                @Override
                public void codingProgress(int progress) {
                    // Progress arrives in thousandths: 537 moves the widget to 537, and 537 / 1000
                    // * 100 = 53.7 is shown as "53.7%".
                    saveProgress.setProgress(progress);
                    String s = df.format((float) progress / 1000 * 100);
                    saveProText.setText(s+"%");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before abandoning the encode. OK stops coding, clears the recorder so
     * onError starts no fallback, and leaves the screen, going to VideoActivity for VIDEO. Cancel
     * only closes the dialog and the encode keeps running.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message,RightVideoApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recorder!=null){
                    recorder.stopCodeing();
                }
                recorder = null;
                exitDialog.dismiss();
                finish();
                if(shareType == VIDEO){
                    Intent intent = new Intent(ShareActivity.this,VideoActivity.class);
                    startActivity(intent);
                }
            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        if (isCreate){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            // The ad area gets 420/800 of the screen height, for example 1920 px high gives 1008
            // px.
            float h = ScreenInfoUtil.screenHeight(this) * 420 / 800.0F;
            layoutParams.height = (int)(h);
            adLayout.setLayoutParams(layoutParams);

            // The encode starts 100 ms later on the main-thread handler, after onResume has
            // returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();
			
                    if (processText != null && videoProject != null) {
                        processText.setText("Save to : " + videoProject.getVideoOutPath());
                    }

                }
            },100);
        }
        // Cleared outside the if, so the flag is false after the first resume whatever path ran.
        isCreate = false;
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume; each resume takes it again.
        wakeLock.release();
    }

    /**
     * Puts a bundled asset image in the ad area as a placeholder, choosing the localized image in
     * SysConfig.isChina mode.
     */
    private void loadNativeAd() {
        adPreview.setVisibility(View.VISIBLE);

        Bitmap bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), SysConfig.isChina ?"ad/img_share_ad_bg_zh.jpg" : "ad/img_share_ad_bg.jpg");
        adPreview.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is checked in order: a running encode asks for confirmation, an open tag dialog is
        // closed, and otherwise the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (recorder!=null){
                dialogCancel();
            }else if (tagDialog!=null){
                removeTag();
            }
            else {
                finish();
                if(shareType == VIDEO){
                    Intent intent = new Intent(ShareActivity.this,VideoActivity.class);
                    startActivity(intent);
                }
            }
        }
        // Returns false for every key, back included.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview bitmap is recycled here. A running encode is stopped, so it neither calls
        // back into these views nor runs beside the encode of a recreated screen.
        BitmapUtil.RecycleImageView(adPreview);
        if (recorder != null) {
            recorder.stopCodeing();
        }
        recorder = null;
    }

    /**
     * Does nothing until a project exists. The app-specific types hand the output path to
     * ShareOtherApp with a fixed package and tag text, INSTAGRAM first opens the tag dialog, and
     * MORE sends a generic ACTION_SEND.
     */
    private void click(ShareType type) {
        if (videoProject == null) return;
        switch (type) {
            case YOUTUBE:
                ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.youtubePackage, "", "#magovideo #videoshop #VivaVideo #Musical.ly #followme",videoProject.getVideoOutPath());
                break;
            case INSTAGRAM:
                addTag();
                break;
            case WHATSAPP:
                ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.whatsappPackage, "", "",videoProject.getVideoOutPath());
                break;
            case MESSAGER:
                ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.messagePackage, "", "",videoProject.getVideoOutPath());
                break;
            case MORE:
                try {
                    File mFile = new File(videoProject.getVideoOutPath());
                    // Uses the same package-name FileProvider authority as the play button.
                    // setFlags replaces all flags with read permission only, and any failure, such
                    // as a path outside the provider's roots, is printed and not shared.
                    Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), mFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only one tag dialog is added while the field is non-null, so repeat taps do not stack
     * dialogs.
     */
    private void addTag(){
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.btn_dialog_copy:
                            // From API 12 up the content ClipboardManager stores a labelled
                            // ClipData; older devices use the text ClipboardManager's setText.
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("share_ins",tagDialog.getTag());
                                clipboardManager.setPrimaryClip(clipData);
                            }else {
                                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clipboardManager.setText(tagDialog.getTag());
                            }
                            // The tags go to the clipboard first, so the user can paste them in
                            // the target app after the video is handed over.
                            ShareOtherApp.shareVideoOtherApp(ShareActivity.this, OtherAppPackages.instagramPackage, "", "",videoProject.getVideoOutPath());
                            removeTag();
                            break;
                        case R.id.root_dialog:
                            removeTag();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs the closing animation, then removes the view and clears the field after the dialog's
     * own delay, so the view is not removed in the middle of the animation.
     */
    private void removeTag(){
        if (tagDialog != null) {
            tagDialog.endAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            },tagDialog.getDelay());
        }
    }

    private NativeAd nativeAd ;
    /**
     * Requests a Facebook native ad. On load it hides the placeholder and builds the ad views, and
     * on error it falls back to the AdMob loader.
     */
    private void loadFacebookNativeAd(){
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adPreview.setVisibility(View.GONE);
                loadAd((NativeAd) ad);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                loadAdmobNormalAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
            }
        });
        nativeAd.loadAd();

    }

    /**
     * The parameter shadows the nativeAd field, so each step acts on the ad passed in by the
     * listener. Old registrations and views are cleared before a fresh layout is inflated into
     * adLayout and filled.
     */
    private synchronized void loadAd(NativeAd nativeAd) {
        if (nativeAd == null)
            return;

        // Unregister last ad

        nativeAd.unregisterView();
        adLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own parameters are ignored and adLayout
        // applies its defaults when the view is added.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native, null, true);
        adLayout.addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // The media view draws the ad's main image or video from the ad object itself.
        nativeAdMedia.setNativeAd(nativeAd);

        //  Add adChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(ShareActivity.this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Finally register the ad view to our original native ad instance.
        nativeAd.registerViewForInteraction(adLayout, clickableViews);
    }

    private enum ShareType{YOUTUBE,INSTAGRAM,WHATSAPP,MESSAGER,MORE}

    /**
     * Loads an AdMob 300x250 ad into adLayout when there is a connection and SysInfoUtil allows
     * it; otherwise the placeholder stays.
     */
    private void loadAdmobNormalAd(){
        if (SysInfoUtil.isWebViewMayNotOpen(this)) return;

        if(SysInfoUtil.isConnectingToInternet(this)) {

            if (SysInfoUtil.isWebViewMayNotOpen(this)) return;
            try {
                adLayout.setVisibility(View.VISIBLE);

                AD300_250AdmobLoder admob = (AD300_250AdmobLoder)AdLoaderFactory.get300_250AdLoader();
                admob.loadAdView(this, adLayout, "YOUR_ADMOB_AD_UNIT_ID");
                admob.getAdView().setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        // Only a successful load hides the placeholder; a failed load leaves it
                        // showing under the ad layout.
                        adPreview.setVisibility(View.GONE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

            } catch (Exception e) {
                // Loader errors are printed and leave the placeholder in place.
                e.printStackTrace ();
            }
        }
    }

}
