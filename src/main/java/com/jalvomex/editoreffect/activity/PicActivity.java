/*
 * Builds a slideshow editor from photos passed in the launching intent, where the user layers
 * frames, filters, touch animations, stickers and music before export. A worker thread turns each
 * cached bitmap name and duration into a PicPart of a static VideoProject. A main-thread handler
 * then wires that project into PicPlayView, the seek bar and the tool panels. Each panel fills one
 * of the bottom containers, turns the share button into its close button, and restores the default
 * header through restShareButton when dismissed. The project goes to ShareActivity for export, and
 * onDestroy releases its parts only when the user chose to leave through the exit dialog.
 */
package com.jalvomex.editoreffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.rastermill.FrameSequenceHolder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.FilterItemMananger;
import com.jalvomex.editoreffect.resources.FrameItemMananger;
import com.jalvomex.editoreffect.resources.GifFrameRes;
import com.jalvomex.editoreffect.resources.StickerMenuManager;
import com.jalvomex.editoreffect.resources.TouchAnimRes;
import com.jalvomex.editoreffect.utils.PicBitmapPool;
import com.jalvomex.editoreffect.utils.StickerSwap;
import com.jalvomex.editoreffect.view.PicPlayView;
import com.jalvomex.editoreffect.view.TouchStickerView;
import com.jalvomex.editoreffect.widgets.EditorStickerView;
import com.jalvomex.editoreffect.widgets.FilterEffectBar;
import com.jalvomex.editoreffect.widgets.FrameListBar;
import com.jalvomex.editoreffect.widgets.MusicView;
import com.jalvomex.editoreffect.widgets.OnItemTouchListener;
import com.jalvomex.editoreffect.widgets.PlaySeekListener;
import com.jalvomex.editoreffect.widgets.StickerSelectGridFragment;
import com.jalvomex.editoreffect.widgets.StickerSelectView;
import com.jalvomex.editoreffect.widgets.TouchAnimListView;
import com.jalvomex.editoreffect.widgets.VideoBottomView;
import com.jalvomex.editoreffect.widgets.VideoQualityDialog;
import com.jalvomex.editoreffect.widgets.VideoSeekView;
import com.jalvomex.editoreffect.widgets.adapters.MusicListAdapter;
import com.jalvomex.editoreffect.widgets.adapters.OnClickResListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.PartInterface;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListenerProxy;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.ad.AdmobAdLoder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Editor screen. Playback state lives in isPlay, isPlayEndPauseFlag and playNowTime, and at most
 * one tool panel is open at a time, tracked by which panel field is non-null.
 */
public class PicActivity extends FragmentActivityTemplate {
    /**
     * Static, so it outlives this activity instance. onResume reuses a surviving project instead
     * of reloading it, and the share flow hands this same object to ShareActivity. It is set to
     * null only at the end of onDestroy, and only when isReleaseRes is true.
     */
    private static VideoProject videoProject;
    /**
     * Request code for the music library screen. onActivityResult matches it and passes the
     * returned MusicRes to addMusic.
     */
    public static final int AUDIO = 1;

    /**
     * Intent extra key under which addMusicBar passes the project length, in milliseconds, to
     * LibraryActivity.
     */
    public static final String VIDEO_TIME = "video_time";
    public static final String ADD = "add";
    public static final int ADD_VIDEO = 2;
    /**
     * True until the first onResume, which clears it so that project loading or player setup runs
     * once per activity instance.
     */
    private boolean isCreate=true;
    /**
     * Created while the activity is built on the main thread, so runnables posted here run on the
     * UI thread. runLoad depends on this to reach views from its worker thread.
     */
    private Handler handler=new Handler();
    /**
     * Mirrors whether playback is running. play and pause set it, and the sticker listeners read
     * it so they only toggle when the state actually differs.
     */
    private boolean isPlay=true;
    /**
     * Request code for the gallery pick that starts the cutout flow in onActivityResult.
     */
    public static final int STICKER_CUTOUT_PICK_IMAGE = 3;
    private PicPlayView playView;
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, reaching the end also pauses the player and resets the play button. Opening the
     * frame, filter or touch-animation panel sets it, and restShareButton clears it.
     */
    private boolean isPlayEndPauseFlag=false;
    /**
     * Latest position in milliseconds reported by the player callback. Every tool uses it as the
     * start or end time of the parts it creates.
     */
    private long playNowTime;
    private View backButton;

    //工具滚动条部分-----------------------
    private FrameLayout rootLayout;
    /**
     * Hosts the main tool bar and the frame, filter, touch-animation and music panels.
     */
    private FrameLayout bottomLayout;
    /**
     * Overlay container used only for sticker selection and sticker editing. It is hidden whenever
     * neither is open.
     */
    private FrameLayout bottomLayout2;


    /**
     * Main tool bar. Several panels hide it while they are open and show it again on close.
     */
    private VideoBottomView videoBottomView;
    //frame--------------------------------

    private FrameListBar frameListView;
    //filter--------------------------------
    private FilterEffectBar filterEffectView;
    private VideoSeekView videoSeekView;
    //touch anim部分-----------------------------------
    private TouchAnimListView touchAnimListView;

    //sticker--------------------------------
    private StickerSelectView stickerSelectView;
    private EditorStickerView editStickerView;

    //music------------------------------------
    private MusicView musicView;

    //删除效果-------------------------------
    private View delButton;
    /**
     * Per-photo durations, index-aligned with bmpNameList. Both lists come from intent extras.
     */
    private ArrayList<Integer> partTimeList;
    /**
     * BitmapIoCache keys of the photos. loadPicPart reads them and onDestroy removes them from the
     * cache.
     */
    private ArrayList<String> bmpNameList;
    /**
     * Set to true only on the paths that lead to the exit dialog, and reset to false when handing
     * the project to ShareActivity. onDestroy releases project resources only when it is true.
     */
    private boolean isReleaseRes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);

        partTimeList = new ArrayList<Integer>();
        bmpNameList = new ArrayList<String>();

        Intent intent=getIntent();
        // These assignments replace the empty lists created just above. Either one is null when
        // its extra is missing from the intent.
        partTimeList=intent.getIntegerArrayListExtra("partTimeList");
        bmpNameList=intent.getStringArrayListExtra("sendBmpNameList");

        // A missing list shows a warning and requests finish. The method still goes on to
        // initWidget and the ad setup.
        if (partTimeList ==null||bmpNameList==null){
            Toast.makeText(PicActivity.this,R.string.warning_no_image,Toast.LENGTH_LONG).show();
            finish();
        }

        initWidget();

        // A full wake lock keeps the screen on. onResume acquires it and onPause releases it, so
        // it is held only while the editor is in the foreground.
        wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

        mAdView = (FrameLayout) findViewById(R.id.ad_view);
        // Ads are requested only when a network connection exists. With SysConfig.isChina the
        // AdMob banner loads directly; otherwise a Facebook native ad is tried, and its error
        // callback falls back to AdMob.
        if (SysInfoUtil.isConnectingToInternet(this)) {
            if (SysConfig.isChina) {
                loadAdmobNormalAd();
            } else {
                loadFacebookNativeAd();
            }
        }

    }

    /**
     * Looks up the header, preview and seek views, sets their first listeners, and installs the
     * main tool bar. It must run before any play or pause call, because those dereference
     * playImage.
     */
    private void initWidget(){

        bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
        bottomLayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
        // The empty listener makes the overlay consume taps, so touches on the sticker panels
        // never reach views beneath it.
        bottomLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rootLayout= (FrameLayout) findViewById(R.id.root_layout);

        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setTypeface(RightVideoApplication.TextFont);
        // With SysConfig.isChina the save label is drawn in fake bold at 20sp.
        if (SysConfig.isChina){
            txt_save.getPaint().setFakeBoldText(true);
            txt_save.setTextSize(20);
        }
        playView=(PicPlayView)findViewById(R.id.pic_play_view);

        // Setting the height to the screen width gives a square preview. The cast requires the
        // play view to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) playView.getLayoutParams();
        lp.height=ScreenInfoUtil.screenWidth(this);
        playView.setLayoutParams(lp);

        videoSeekView= (VideoSeekView) findViewById(R.id.video_seek_view);

        playImage= (ImageView) findViewById(R.id.btn_play);
        delButton=findViewById(R.id.btn_del);
        shareImg = (ImageView) findViewById(R.id.img_share);

        shareButton=findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);
        backButton=  findViewById(R.id.btn_back);
        // Marks resources for release before the dialog appears, so onDestroy frees the project if
        // the user confirms the exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReleaseRes=true;
                dialogCancel();
            }
        });
        // This is only the first listener. play and pause replace it on every call, so the button
        // alternates between the two actions.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    pause();
            }
        });

        // The main tool bar is installed before the project exists. Its buttons use videoProject,
        // which is set later by runLoad or kept from an earlier instance.
        addVideoBottomView();
        AndroidBug5497Workaround.assistActivity(PicActivity.this);
    }

    /**
     * Builds the project off the UI thread. It then posts initPlayer to the main handler after 100
     * ms and dismisses the progress dialog 70 ms after that. If no PicPart was added, it returns
     * before posting anything, and the dialog stays up. StickerMenuManager's instance is obtained
     * first, on this worker thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                StickerMenuManager.getInstance(RightVideoApplication.context);
                videoProject = new VideoProject();
                loadPicPart();
                if (videoProject == null) return;
                if (videoProject.getPicPartSize() == 0) return;
                videoProject.updateTimeFormat();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                }, 100);
            }
        }.start();
    }

    /**
     * For each index, pairs the duration with the cached bitmap's width-to-height ratio. A
     * 1080×1920 bitmap gives 1080/1920 = 0.5625, and a missing bitmap keeps 1.0. Lists that are
     * empty or differ in length add no parts and finish the activity.
     */
    private void loadPicPart() {
        if (partTimeList.size() > 0 && bmpNameList.size() > 0 && partTimeList.size() == bmpNameList.size()){
            for (int i = 0; i < partTimeList.size(); i++) {
                Bitmap bmp = BitmapIoCache.getBitmap(bmpNameList.get(i));
                // The part is built with null as its first argument, and the image is identified
                // through setBmpName below. The bitmap read above is used only to measure its
                // ratio.
                PicPart picPart = new PicPart(null, partTimeList.get(i));
                float scale = 1.0f;
                if (bmp != null){
                    scale = (float) bmp.getWidth() / bmp.getHeight();
                }
                picPart.setBmpName(bmpNameList.get(i), scale);
                videoProject.addPicPart(picPart);
            }
        }else {
            finish();
        }
    }
    /**
     * Switches the project to slideshow mode at 50 ms per frame. Under the project's lock it then
     * checks that a view and at least one photo exist, sets the project scale, and attaches the
     * play, touch, sticker and seek listeners before starting paused. It runs from runLoad's
     * posted runnable, or directly from onResume when a project survived. Every
     * millisecond-to-frame conversion in this class divides by the 50 ms set here.
     */
    private void initPlayer(){
        if (videoProject==null) return;

        videoProject.setSlideshow(true);
        videoProject.setFrameWaitTime(50);
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (videoProject.getPicPartList().size() <= 0) {
                finish();
                return;
            }
            // Only the first photo's ratio becomes the project's video scale. Later photos' ratios
            // are not consulted here.
            float videoScale = videoProject.getPicPart(0).getPicScale();
            videoProject.setVideoScale(videoScale);
            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new VideoPlayListenerProxy() {
                @Override
                public void playTime(long playTime, String pts_str) {
                    playNowTime = playTime;
                    if (playView == null || playView.isPreview()) {
                        return;
                    }
                    if (videoSeekView != null) {
                        videoSeekView.setProgress(playTime);
                    }
                    if (editStickerView != null) {
                        editStickerView.setProgress(playTime);
                    }
                }

                @Override
                public void stop() {
                    if (isPlayEndPauseFlag) {
                        if (playView != null) {
                            playView.playBack();
                            isPlay = false;
                            if (playView != null) {
                                playView.pause();
                            }
                            playImage.setImageResource(R.mipmap.img_play);
                            playImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    play();
                                }
                            });
                        }
                    } else {
                        if (playView != null) {
                            playView.playBack();
                        }
                    }
                }
            });
            // Touches on the preview route through play and pause, so isPlay and the button icon
            // stay in step with the player.
            playView.setTouchAnimListener(new PicPlayView.TouchListener() {
                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pause();
                }
            });

            // Tapping a sticker opens the editor and pauses, but only when no editor is open yet.
            // The play and pause callbacks act only while an editor is open, and only when the
            // requested state differs from isPlay.
            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void selectSticker(VideoSticker videoSticker) {
                    if (editStickerView == null) {
                        addEditStickerView(videoSticker);
                        pause();
                    }
                }

                @Override
                public void onPlay() {
                    if (editStickerView != null) {
                        if (!isPlay) {
                            play();
                        }
                    }
                }

                @Override
                public void onPause() {
                    if (editStickerView != null) {
                        if (isPlay) {
                            pause();
                        }
                    }
                }

                @Override
                public void updateStickerTime() {
                    if (editStickerView != null) editStickerView.invalidate();
                }
            });

            // Maps a seek position to a frame index by dividing by the frame wait time. At 50 ms
            // per frame, a seek to 1234 ms gives frame 24, which is shown as a preview while
            // playback pauses.
            videoSeekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long playTime) {
                    int frameNumber = (int) (playTime / videoProject.getFrameWaitTime());
                    playView.setPreviewFrameNumber(frameNumber);
                    pause();
                }

                // The seek view decides whether a deletable part is selected. The button's
                // visibility is written only when it changes.
                @Override
                public void onDelButtonState(int visibility) {
                    if (delButton.getVisibility() != visibility) {
                        delButton.setVisibility(visibility);
                    }
                }
            });
            // The seek view gets the whole project for its timeline. Playback starts paused, so
            // nothing plays until the user presses play or touches the preview.
            videoSeekView.setData(videoProject);
            pause();
        }
    }
    private ImageView shareImg;
    private ImageView playImage;
    private TextView txt_save;
    private View shareButton;
    //视频编辑界面底下 滤镜特效特技 的选择界面
    private void addVideoBottomView() {
        // Replaces the bottom bar's contents with the main tool bar, where one listener dispatches
        // by button id. The touch, effect and frame buttons toggle their panel open or closed. The
        // sticker and music buttons always open a new panel. Each choice is logged as an Answers
        // custom event.
        bottomLayout.removeAllViews();
        videoBottomView=new VideoBottomView(this);
        bottomLayout.addView(videoBottomView);
        videoBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_touch){
                    if (touchAnimListView==null){
                        addTouchAnimListView();
                    }else{
                        delTouchAnimListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("bottom", "touch"));
                }else if(v.getId()==R.id.btn_sticker){
                    addStickerSeletView();
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("bottom", "sticker"));
                }else if(v.getId()==R.id.btn_effect){
                    if (filterEffectView==null) {
                        addFilterView();
                    }else{
                        delFilterView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("bottom", "effect"));
                }else if(v.getId()==R.id.btn_frame){
                    if (frameListView ==null) {
                        addFrameListView();
                    }else{
                        delFrameListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("bottom", "frame"));
                }else if(v.getId()==R.id.btn_music){
                    addMusicBar();
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("bottom", "music"));
                }
            }
        });
    }

    /**
     * Turns the header's share button into the panel's close button, pauses, and sets the
     * end-pause flag. Frames are recorded by press-and-hold: the long-click starts playback and
     * opens a part at the current time, and the release closes it at the time reached. The seek
     * bar then shows the frame part list, so existing parts can be selected and deleted.
     */
    private void addFrameListView(){
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFrameListView();
            }
        });
        pause();
        isPlayEndPauseFlag=true;
        frameListView =new FrameListBar(this);
        final FrameItemMananger frameItemManager=FrameItemMananger.getInstance(this);
        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
            // Per-gesture state shared by itemLongClick and itemUp of this listener instance.
            // doFrameItemLongClick gates itemUp, so a release without an accepted long-click does
            // nothing.
            private FramePart newPart;
            private boolean isTouchAnim;
            private long frameStartTime;
            private long frameEndTime;
            private boolean doFrameItemLongClick =false;
            @Override
            public void itemLongClick(int pos) {
                //距离视频结束 大于0.1s 才可以加上边框
                if (videoProject.getLengthInTime()-playNowTime>=100){
                // Reached only with at least 100 ms left before the end. For example, with length
                // 5000 a long-click at position 4950 is ignored.
                doFrameItemLongClick =true;
                // Scrolling is locked while the finger is held, so dragging does not move the
                // list. itemUp unlocks it.
                frameListView.setScrollEnabled(false);
                if (!isPlay){
                    //如果不播放 就播放
                    play();
                }
                if (playNowTime<100){
                    //播放时间小于0.1s 就设置为0 也即 0时间
                    frameStartTime=0;
                }else{
                    //否则播放的时间设置为开始时间
                    frameStartTime=playNowTime;
                }
                // A GIF frame becomes a FramePart whose end is Long.MAX_VALUE until itemUp writes
                // the real end. A touch-animation resource instead starts a live animation part
                // that is added to the frame list and ended by stopFrameAnim on release.
                WBRes res = frameItemManager.getRes(pos);
                if (res instanceof GifFrameRes) {
                    GifFrameRes frameRes = (GifFrameRes) res;
                    newPart = playView.createFramePart(frameRes, frameStartTime, Long.MAX_VALUE);
                    isTouchAnim =false;
                }else if (res instanceof TouchAnimRes){
                    newPart =null;
                    TouchAnimRes touchAnimRes= (TouchAnimRes) res;
                    AbsTouchAnimPart newAnimPart = playView.startFrameAnim(touchAnimRes.getaClass());
                    videoProject.addFramePart(newAnimPart);
                    isTouchAnim =true;
                }
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("frame", res.getName()));

                Log.i("MyData", "frame itemLongClick");
                }
            }

            @Override
            public void itemUp() {
                // The end snaps to the project end when less than 100 ms remain. With length 5000,
                // a release at 4930 ends the part at 5000, while a release at 3000 ends it at
                // 3000. Afterwards scrolling is restored, any live animation is stopped, and
                // playback pauses.
                if (doFrameItemLongClick){
                    if (videoProject.getLengthInTime()-playNowTime<100){
                        frameEndTime = videoProject.getLengthInTime();
                    }else {
                        frameEndTime = playNowTime;
                    }
                    frameListView.setScrollEnabled(true);
                    if (newPart !=null) {
                        newPart.setEndTime(frameEndTime);
                    }
                    if (isTouchAnim){
                        playView.stopFrameAnim();
                    }
                    doFrameItemLongClick =false;
                    Log.i("MyData", "frame itemUp");
                    pause();
                }
            }
        });
        bottomLayout.addView(frameListView);
        // Removes the selected part from the frame list. Touch-animation parts were also added
        // through addFramePart, so they are removed from the touch-animation list as well.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInterface part=videoSeekView.getSeletDelPart();
                videoProject.delFramePart(part);
                if(part instanceof AbsTouchAnimPart){
                    videoProject.delTouchAnimPart((AbsTouchAnimPart) part);
                }
                playView.invalidate();
                videoSeekView.invalidate();
                if (videoSeekView.getSeletDelPart()==null){
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        // Showing the frame list lets the seek view draw the part ranges and report a selection.
        // If a part is already selected, the delete button appears immediately.
        videoSeekView.setPartList(videoProject.getFramePartList());
        if (videoSeekView.getSeletDelPart()!=null){
            delButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Releases the bar, detaches the seek view's list, and restores the header. restShareButton
     * also clears the end-pause flag.
     */
    private void delFrameListView(){
        if (frameListView !=null) {
            frameListView.release();
            bottomLayout.removeView(frameListView);
            frameListView =null;
        }
        videoSeekView.setPartList(null);
        restShareButton();
    }

    /**
     * Uses the same hold-to-record pattern as frames. The long-click creates a filter part from
     * the current time with an open end, and the release closes it.
     */
    private void addFilterView(){
        pause();
        isPlayEndPauseFlag=true;
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFilterView();
            }
        });
        filterEffectView=new FilterEffectBar(this);
        final FilterItemMananger itemManager=FilterItemMananger.getInstance(this);
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            private GPUFilterType type;
            private boolean doLongClick=false;
            private long filterStartTime;
            private long filterEndTime;

            @Override
            public void itemLongClick(int pos) {
                // The filter type is read before the time check. It is therefore updated even when
                // the gesture is rejected for falling within 100 ms of the end.
                FilterRes filterRes = (FilterRes) itemManager.getRes(pos);
                type=filterRes.getGpuFilterType();
                //距离视频结束 大于0.1s 才可以加上滤镜
                if (videoProject.getLengthInTime()-playNowTime>=100){
                    doLongClick=true;
                    filterEffectView.setScrollEnabled(false);
                    if (!isPlay){
                        //如果不播放 就播放
                        play();
                    }
                    if (playNowTime<100){
                        //播放时间小于0.1s 就设置为0 也即 0时间
                        filterStartTime=0;
                    }else{
                        //否则播放的时间设置为开始时间
                        filterStartTime=playNowTime;
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click")
                            .putCustomAttribute("filter",  filterRes.getName()));

                    // Long.MAX_VALUE keeps the filter active while held. itemUp replaces it with
                    // the release time.
                    playView.createFilterPart(type,filterStartTime,Long.MAX_VALUE);
                }
            }

            @Override
            public void itemUp() {
                if (doLongClick){
                    if (videoProject.getLengthInTime()-playNowTime<100){
                        filterEndTime = videoProject.getLengthInTime();
                    }else {
                        filterEndTime = playNowTime;
                    }
                    filterEffectView.setScrollEnabled(true);

                    // Takes the part the view currently holds and, when present, closes it at the
                    // release time, snapped to the project end within the last 100 ms. It hands
                    // the part back through changeFilterPart, pauses, and sets the handler type to
                    // MAGOVIDEO_NONE.
                    FilterPart filterPart = playView.getNowFilterPart();
                    if (filterPart!=null)
                    filterPart.setEndTime(filterEndTime);
                    playView.changeFilterPart(filterPart);
                    doLongClick=false;
                    pause();
                     playView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);
        // Selections that are not FilterPart instances are ignored. After a removal, the live
        // preview filter is reset to NOFILTER.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInterface partInterface=videoSeekView.getSeletDelPart();
                if (partInterface instanceof FilterPart){
                    videoProject.delFilterPart((FilterPart) partInterface);
                    playView.invalidate();
                    videoSeekView.invalidate();
                    playView.setVideoFilter(GPUFilterType.NOFILTER);
                    if (videoSeekView.getSeletDelPart()==null){
                        delButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The seek view now lists filter parts, so selecting a range and pressing delete reaches
        // the listener above.
        videoSeekView.setPartList(videoProject.getFilterPartList());
        if (videoSeekView.getSeletDelPart()!=null){
            delButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * delTouchAnimListView also calls this. With no filter bar open, it only detaches the seek
     * view's list and restores the header.
     */
    private void delFilterView(){
        if (filterEffectView !=null) {
            filterEffectView.release();
            bottomLayout.removeView(filterEffectView);
            filterEffectView =null;
        }
        isPlayEndPauseFlag=false;
        videoSeekView.setPartList(null);
        restShareButton();
    }

    /**
     * Common teardown for every panel. It clears the end-pause flag, brings back the back button
     * and the save label, reinstalls the original share listener, and hides the delete button.
     */
    private void restShareButton(){
        isPlayEndPauseFlag=false;
        backButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.GONE);
        txt_save.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareListener);
        shareButton.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
    }

    /**
     * Hides the main tool bar and opens the touch-animation list. RoseAnimPart is armed at once,
     * so touches on the preview record it before any item is picked. Picking an item switches the
     * armed class and pauses. The seek view lists touch-animation parts for deletion.
     */
    private void addTouchAnimListView(){
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTouchAnimListView();
            }
        });
        videoBottomView.setVisibility(View.GONE);

        touchAnimListView=new TouchAnimListView(this);
        touchAnimListView.setClickListener(new OnClickResListener(){
            @Override
            public void onClick(WBRes res) {
                TouchAnimRes touchAnimRes = (TouchAnimRes) res;
                Class aClass = touchAnimRes.getaClass();
                playView.setTouchAnim(aClass);
                Answers.getInstance().logCustom(new CustomEvent("photo click")
                        .putCustomAttribute("touch2",res.getName()));
                pause();
            }
        });
        bottomLayout.addView(touchAnimListView);
        playView.setTouchAnim(RoseAnimPart.class);
        videoSeekView.setPartList(videoProject.getTouchAnimPartList());
        pause();
        isPlayEndPauseFlag=true;

        // Removes the selected animation from both the touch-animation list and the frame list,
        // because frame long-clicks add animations to the frame list too.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInterface partInterface=videoSeekView.getSeletDelPart();
                if (partInterface instanceof AbsTouchAnimPart){
                    videoProject.delTouchAnimPart((AbsTouchAnimPart) partInterface);
                    videoProject.delFramePart(partInterface);
                    playView.invalidate();
                    videoSeekView.invalidate();
                    if (videoSeekView.getSeletDelPart()==null){
                        delButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        if (videoSeekView.getSeletDelPart()!=null){
            delButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Every caller reaches this only while the panel exists, since touchAnimListView is used
     * without a null check. Passing null to setTouchAnim disarms touches on the preview. The final
     * delFilterView call reuses its list clearing and header reset.
     */
    private void delTouchAnimListView(){
        videoBottomView.setVisibility(View.VISIBLE);
        touchAnimListView.release();
        bottomLayout.removeView(touchAnimListView);
        playView.setTouchAnim(null);
        touchAnimListView =null;
        videoSeekView.setPartList(null);
        isPlayEndPauseFlag=false;
        delFilterView();
    }

    /**
     * Opens the sticker grid on the overlay, hiding the play button and back button, and makes the
     * share button close the grid. Picking a sticker adds it to the player at the current time and
     * replaces the grid with the editor. Deleting a custom sticker shows a progress dialog for 500
     * ms. The add tile opens the gallery for the cutout flow.
     */
    private void addStickerSeletView(){

                pause();
                shareButton.setVisibility(View.VISIBLE);
                shareImg.setVisibility(View.VISIBLE);
                txt_save.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delStickerSeletView();
                    }
                });
                stickerSelectView=new StickerSelectView(this);
                bottomLayout2.addView(stickerSelectView);
                bottomLayout2.setVisibility(View.VISIBLE);
                stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
                    @Override
                    public void onTemplateIconItemClick(WBRes res) {
                        VideoStickerRes stickerRes= (VideoStickerRes) res;
                        final VideoSticker videoSticker=addVideoSticker(stickerRes);
                        // Null means the sticker could not be created, and the grid stays open.
                        if (videoSticker == null) return;
                        bottomLayout2.removeAllViews();
                        if (stickerSelectView!=null){
                            stickerSelectView.dispose();
                        }
                        stickerSelectView=null;
                        addEditStickerView(videoSticker);
                        Answers.getInstance().logCustom(new CustomEvent("main")
                                .putCustomAttribute("sticker group", stickerRes.getGroupName()));
                    }

                    @Override
                    public void onItemDelBtnClick(int pos) {
                        if (stickerSelectView!=null){
                            showProcessDialog();
                            stickerSelectView.removeDataDiySticker(pos);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProcessDialog();
                                }
                            },500);
                        }
                    }

                    @Override
                    public void onItemAddClick() {
                        try {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            galleryIntent.setType("image/*");
                            // The result arrives in onActivityResult under
                            // STICKER_CUTOUT_PICK_IMAGE. Any exception while starting the picker
                            // is only printed.
                            startActivityForResult(galleryIntent,STICKER_CUTOUT_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Calls restShareButton first and then restores the play button that addStickerSeletView hid.
     * The grid is disposed of and dropped.
     */
    private void delStickerSeletView(){
        restShareButton();
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        if (bottomLayout2!=null){
            bottomLayout2.setVisibility(View.GONE);
            bottomLayout2.removeAllViews();
        }
        if (stickerSelectView!=null){
            stickerSelectView.dispose();
        }
        stickerSelectView=null;
    }

    /**
     * Opens the editor for one sticker in the overlay and hides the tool bar and play button. The
     * share button becomes a done action: it closes the editor, seeks to the sticker's start time,
     * and plays so the result can be seen. Seeking inside the editor shows preview frames, and
     * cancelling removes the sticker from the player.
     */
    private void addEditStickerView(final VideoSticker videoSticker){
        playImage.setVisibility(View.GONE);
        videoBottomView.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEditStickerView();
                if ((playView!=null)){
                    playView.invalidate();
                    playView.seekPlayTime(videoSticker.getStartTime());
                    play();
                }
            }
        });

        editStickerView=new EditorStickerView(this);
        // The editor receives the current position as its starting progress. From then on it
        // follows playTime callbacks while open.
        editStickerView.setData(videoSticker,videoProject,null,playNowTime);
        editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
            @Override
            public void onPlaySeek(long startTime) {
                // Uses the same conversion as the seek bar. With 50 ms frames, a sticker starting
                // at 2000 ms previews frame 40.
                int frameNumber = (int) (startTime / videoProject.getFrameWaitTime());
                playView.setPreviewFrameNumber(frameNumber);
                pause();
            }

            @Override
            public void cancelAddSticker(final VideoSticker videoSticker) {
                playView.delVideoSticker(videoSticker);
                delEditStickerView();
                playView.invalidate();
            }
        });
        bottomLayout2.addView(editStickerView);
    }

    private void delEditStickerView(){
        videoBottomView.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        restShareButton();
        bottomLayout2.removeAllViews();
        bottomLayout2.setVisibility(View.GONE);
        if (editStickerView!=null){
            editStickerView.release();
        }
        editStickerView=null;
    }
    //贴纸选择界面 选择  第一个参数就是 项目中的res
    //点击 item 后 会把 贴纸添加到 playView 上,并且 返回 添加到播放训练的贴纸
    public VideoSticker addVideoSticker(VideoStickerRes videoStickerRes){
        //获取当前播放到的时间
        long nowTime = playNowTime;
        // Durations follow one rule per type. An image sticker lasts min(3000 ms, time left), so
        // at 2000 ms in a 4000 ms project it spans 2000–4000. Animated stickers first stretch to
        // at least 3000 ms and are then clipped to the time left.
        long videoEndTime=videoProject.getLengthInTime();
        long time;

        TouchVideoSticker videoSticker = null;
        // For an image, scale = show width / bitmap width, so 200 / 400 = 0.5. The matrix scales
        // first and then translates by half the play area, placing the scaled bitmap's top-left
        // corner at the centre. A copy becomes the original matrix, and the same matrix is stored
        // as the first location state at the current time.
        if (videoStickerRes instanceof ImgStickerRes){
            videoSticker = new TouchVideoSticker(this);
            videoSticker.setShowBorder(true);
            time = videoEndTime - nowTime;
            long maxTime=3000;
            if (time >= maxTime){
                time = maxTime;
            }
            videoSticker.setStartTime(nowTime);
            videoSticker.setEndTime(nowTime+time);

            Bitmap bitmap = videoStickerRes.getLocalImageBitmap();
            videoSticker.setStickerBmp(bitmap);

            int playViewWidth = (int) playView.getShowWidth();
            int playViewHeight = (int) playView.getShowHeight();

            videoSticker.setCanvasWidth(playViewWidth);
            videoSticker.setCanvasHeight(playViewHeight);

            int stickerView_w = videoStickerRes.getShowWidth();
            int stickerView_h = (int)((bitmap.getHeight() / (float)bitmap.getWidth()) * stickerView_w);
            float stickerScale=stickerView_w/(float)bitmap.getWidth();

            StickerShowState stickerShowState=new StickerShowState();
            stickerShowState.first=true;
            stickerShowState.startTime=nowTime;
            Matrix matrix=new Matrix();
            float defaultX= playViewWidth /2f;
            float defaultY= playViewHeight /2f;

            matrix.postScale(stickerScale,stickerScale);
            matrix.postTranslate(defaultX,defaultY);

            // Records the centre point at the current time as the sticker's first touch position.
            videoSticker.addTouchPoint(defaultX, defaultY, playNowTime);

            stickerShowState.matrix=matrix;
            videoSticker.setOriMatrix(new Matrix(matrix));
            videoSticker.addStickerLocat(stickerShowState);

            playView.addVideoSticker(videoSticker);
        }else if (videoStickerRes instanceof GifStickerRes){
            GifStickerRes gifStickerRes = (GifStickerRes) videoStickerRes;
            GifDrawable gifDrawable = null;
            try {
                // The GIF is decoded from the app's assets. If it cannot be read, the method
                // returns null and the caller leaves the UI unchanged.
                gifDrawable = new GifDrawable(getResources().getAssets(), gifStickerRes.getGifPath());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            TouchGifVideoSticker touchGifVideoSticker = new TouchGifVideoSticker(this, gifDrawable);
            videoSticker=touchGifVideoSticker;
            videoSticker.setShowBorder(true);
            // Durations under 3000 ms are multiplied by 3000/duration, so the product is 3000. A
            // 1200 ms GIF gets a rate of 2.5 and a time of 3000. Longer GIFs keep their own
            // length.
            time = touchGifVideoSticker.getGifDuration();
            if (time < 3000) {
                double rate = 3000 / (double) time;
                time = (long) (time * rate);
            }
            // Clips to the time left. At 8500 ms in a 10000 ms project, a 3000 ms sticker gets
            // 1500 ms and ends at 10000.
            long surplusTime = videoEndTime - nowTime;
            if (surplusTime >= time) {
                surplusTime = time;
            }
            videoSticker.setStartTime(nowTime);
            videoSticker.setEndTime(nowTime + surplusTime);
            // Passes the project's per-frame time, 50 ms as set in initPlayer, to the sticker.
            touchGifVideoSticker.setWaitVideoFrameTime(videoProject.getFrameWaitTime());

            int playViewWidth = (int) playView.getShowWidth();
            int playViewHeight = (int) playView.getShowHeight();
            videoSticker.setCanvasWidth(playViewWidth);
            videoSticker.setCanvasHeight(playViewHeight);

            int stickerView_w = gifStickerRes.getShowWidth();
            int stickerView_h;
            Bitmap b = null;
            float stickerScale=1;

            // The scale comes from the first frame's width. If that frame is missing or recycled,
            // the height falls back to the width and the scale stays 1. The frame bitmap is
            // recycled once its size has been read.
            if (gifDrawable!=null) b = gifDrawable.seekToFrameAndGet(0);
            if (b == null || b.isRecycled()) {
                stickerView_h = stickerView_w;
            } else {
                stickerView_h = (int)((b.getHeight() / (float)b.getWidth()) * stickerView_w);
                stickerScale=stickerView_w/(float)b.getWidth();
                b.recycle();
            }
            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime=nowTime;
            stickerShowState.first=true;
            Matrix matrix = new Matrix();

            // Unlike the image branch, the matrix is only scaled and not translated. The touch
            // point still records the centre of the play area.
            videoSticker.addTouchPoint(playViewWidth /2f, playViewHeight /2f, playNowTime);

            matrix.postScale(stickerScale,stickerScale);

            stickerShowState.matrix = matrix;
            videoSticker.setOriMatrix(new Matrix(matrix));
            videoSticker.addStickerLocat(stickerShowState);
            playView.addVideoSticker(videoSticker);
        }else if (videoStickerRes instanceof WebpStickerRes){
            WebpStickerRes webpStickerRes= (WebpStickerRes) videoStickerRes;

            // A WebP sticker follows the GIF duration and clipping rules. Its scale is the show
            // width over the frame sequence holder's width, and stays 1 when there is no holder.
            TouchWebpVideoSticker webpVideoSticker = new TouchWebpVideoSticker(this, webpStickerRes.getWebpPath());
            videoSticker=webpVideoSticker;
            videoSticker.setShowBorder(true);
            time = webpVideoSticker.getGifDuration();
            if (time < 3000) {
                double rate = 3000 / (double) time;
                time = (long) (time * rate);
            }
            long surplusTime = videoEndTime - nowTime;
            if (surplusTime >= time) {
                surplusTime = time;
            }
            videoSticker.setStartTime(nowTime);
            videoSticker.setEndTime(nowTime + surplusTime);
            webpVideoSticker.setWaitVideoFrameTime(videoProject.getFrameWaitTime());

            int playViewWidth = (int) playView.getShowWidth();
            int playViewHeight = (int) playView.getShowHeight();
            videoSticker.setCanvasWidth(playViewWidth);
            videoSticker.setCanvasHeight(playViewHeight);

            int stickerView_w = webpStickerRes.getShowWidth();
            float stickerScale=1;

             FrameSequenceHolder holder=webpVideoSticker.getFrameSequenceHolder();
            if (holder!=null) {
                stickerScale = stickerView_w / (float) holder.getWidth();
            }
            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime=nowTime;
            stickerShowState.first=true;
            Matrix matrix = new Matrix();

            videoSticker.addTouchPoint(playViewWidth /2f, playViewHeight /2f, playNowTime);

            matrix.postScale(stickerScale,stickerScale);

            stickerShowState.matrix = matrix;
            videoSticker.setOriMatrix(new Matrix(matrix));
            videoSticker.addStickerLocat(stickerShowState);
            playView.addVideoSticker(videoSticker);
        }

        // Null when the resource is none of the three handled sticker types, or its GIF can't be read.
        return videoSticker;
    }

    /**
     * On the first resume, a missing project is built in the background behind a progress dialog.
     * A surviving static project only goes through initPlayer, with the dialog dismissed 70 ms
     * later. The wake lock is acquired on every resume, matching the release in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate){
            isCreate=false;
            playView.setVisibility(View.VISIBLE);
            if (videoProject==null){
                showProcessDialog();
                runLoad();
            }else{
                showProcessDialog();
                initPlayer();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                    }
                },70);
            }
        }

        wakeLock.acquire();
    }

    /**
     * Hides the tool bar and opens the music list, with its seek bar hidden. The entry "None"
     * releases each music part's first audio source, clears the list, and sets video volume to 1
     * and music volume to 0. "My Music" opens LibraryActivity and expects an AUDIO result. Any
     * other entry goes through addMusic. Names are compared exactly.
     */
    private void addMusicBar(){
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMusicBar();
            }
        });
        videoBottomView.setVisibility(View.GONE);

        musicView=new MusicView(PicActivity.this);
        bottomLayout.addView(musicView);
        musicView.hideSeekBar();
        musicView.setVideoProject(videoProject);
        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(final MusicRes musicRes) {
                if ("None".equals(musicRes.getMusicName())){

                    if (videoProject.getMusicPartSize()>0){
                        for (AddMusicPart musicPart : videoProject.getMusicPartList()) {
                            AudioPart audioPart=musicPart.getAudioPartList().get(0);
                            audioPart.getAudioSource().release();
                        }
                        videoProject.getMusicPartList().clear();
                    }
                    videoProject.setVideoVolume(1f);
                    videoProject.setMusicVolume(0);
                    musicView.setShowVolumeProgress();
                }else if("My Music".equals(musicRes.getMusicName())){
                    Intent intent =new Intent(PicActivity.this,LibraryActivity.class);
                    intent.putExtra(VIDEO_TIME,videoProject.getLengthInTime());
                    startActivityForResult(intent, AUDIO);
                }else{
                    addMusic(musicRes);
                }
                Answers.getInstance().logCustom(new CustomEvent("photo click")
                        .putCustomAttribute("music",  musicRes.getMusicName()));
            }
        });
        pause();
    }
    /**
     * Removes the music list and brings back the header and the main tool bar.
     */
    private void delMusicBar(){
        if (musicView !=null) {
            bottomLayout.removeView(musicView);
            musicView =null;
        }
        restShareButton();
        videoBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses, then after 200 ms replaces any existing music. It releases each part's first audio
     * source, clears the list, and adds one new part that spans 0 to the project length. The null
     * check covers a project released during the delay. playBack and play then start playback with
     * the new track.
     */
    private void addMusic(final MusicRes musicRes){
        pause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoProject==null) return;
                if (videoProject.getMusicPartSize() > 0) {
                    for (AddMusicPart musicPart : videoProject.getMusicPartList()) {
                        AudioPart audioPart = musicPart.getAudioPartList().get(0);
                        audioPart.getAudioSource().release();
                    }
                    videoProject.getMusicPartList().clear();
                }
                AudioSource audioSource=new AudioSource();
                audioSource.setDataSource(musicRes.getMusicNativePath());
                // The audio part takes its start time and total time from the chosen MusicRes.
                AudioPart audioPart=new AudioPart(audioSource,musicRes.getStartTime(),musicRes.getMusicTotalTime());
                AddMusicPart addMusicPart=new AddMusicPart(audioPart,0,videoProject.getLengthInTime());
                addMusicPart.setMusicRes(musicRes);
                videoProject.addMusicPart(addMusicPart);
                playView.playBack();
                play();

            }
        },200);
    }
    /**
     * Pauses and shows the quality dialog. A click marks the selection and shows the bitrate for
     * 640p, 720p or 1080p. If a project exists, it then passes the static project to ShareActivity
     * in PIC mode and closes the dialog. Clearing isReleaseRes keeps the project's parts alive if
     * this activity is destroyed later.
     */
    private View.OnClickListener shareListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pause();
            final VideoQualityDialog dialog = new VideoQualityDialog(PicActivity.this, videoProject, R.style.dialog);
            dialog.show();
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setSelectQuality(v);
                    if (v.getId() == R.id.btn_640p) {
                        dialog.showMbps(VideoOutputSize.DPI_640);
                    } else if (v.getId() == R.id.btn_720p) {
                        dialog.showMbps(VideoOutputSize.DPI_720);
                    } else if (v.getId() == R.id.btn_1080p) {
                        dialog.showMbps(VideoOutputSize.DPI_1080);
                    }
                    if (videoProject != null) {
                        isReleaseRes=false;
                        ShareActivity.videoProject=PicActivity.videoProject;
                        Intent intent=new Intent(PicActivity.this,ShareActivity.class);
                        intent.putExtra(ShareActivity.SHARE_KEY,ShareActivity.PIC);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    };

    /**
     * Sets the flag, starts the player, and switches the button to the stop icon, whose click
     * pauses.
     */
    public void play(){
        isPlay=true;
        if (playView!=null) playView.play();
        if (playImage!=null){
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Mirrors play, but uses playImage without a null check, so it must not run before initWidget.
     */
    public void pause(){
        isPlay=false;
        if (playView!=null) playView.pause();
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Runs three independent checks. A successful gallery pick with a uri starts CutoutActivity
     * under request code 4097, and a missing uri shows a toast. RESULT_CUTOUT is handled whatever
     * the request code, but only while the sticker grid is open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == STICKER_CUTOUT_PICK_IMAGE && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Intent cutoutIntent = new Intent(this,CutoutActivity.class);
                    cutoutIntent.putExtra("uri",uri.toString());
                    startActivityForResult(cutoutIntent,4097);
                } else {
                    Toast.makeText(RightVideoApplication.context,"The image does not exist!",Toast.LENGTH_LONG).show();
                }
            }
        }
        if (resultCode==CutoutActivity.RESULT_CUTOUT){
            if (stickerSelectView !=null){
                stickerSelectView.addDataDiySticker();
                // Takes the first resource in StickerSwap.resList, adds it to the player, and then
                // replaces the grid with the editor when a sticker was created.
                if (StickerSwap.resList!=null&& StickerSwap.resList.size()>0){
                    VideoSticker videoSticker=addVideoSticker(StickerSwap.resList.get(0));
                    delStickerSeletView();
                    if (videoSticker!=null){
                        addEditStickerView(videoSticker);
                    }
                }

            }
        }
        // Checked regardless of the result code. Any AUDIO result that carries data goes to
        // addMusic.
        if (requestCode==AUDIO&&data!=null){
            MusicRes musicRes=data.getParcelableExtra("AUDIO_RES");
            addMusic(musicRes);
        }
    }

    /**
     * Pauses before the activity leaves the foreground and releases the wake lock taken in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
        wakeLock.release();
    }


    //清空缓存
    @Override
    protected void onDestroy() {
        // Always stops the player, drops the view reference, clears the bitmap pool, and removes
        // the photos from BitmapIoCache. Releasing the project itself happens only when
        // isReleaseRes is set.
        super.onDestroy();
        playView.stop();
        playView =null;
        PicBitmapPool.getSingleton().clear();
        if (bmpNameList != null) {
            for(String bmpName: bmpNameList){
                if(bmpName != null) {
                    BitmapIoCache.remove(bmpName);
                }
            }
        }

        if (!isReleaseRes) return;
        // Resets the static selection of the music list to 0 before the project's resources are
        // freed.
        MusicListAdapter.selectPos=0;
        if (videoProject==null) return;
        for (PicPart picPart : videoProject.getPicPartList()) {
            if (picPart!=null) picPart.release();
        }
        videoProject.getPicPartList().clear();
        // Several video parts may share one source, so sources are gathered without duplicates,
        // compared through indexOf, and each is released once.
        List<VideoSource> videoSourceList=new ArrayList<>();
        for (VideoPart videoPart: videoProject.getVideoPartList()) {
            if (videoSourceList.indexOf(videoPart.getVideoSource())<0) {
                videoSourceList.add(videoPart.getVideoSource());
            }
        }
        for (VideoSource videoSource : videoSourceList) {
            videoSource.release();
        }
        videoProject.getVideoPartList().clear();
        if (videoProject.getMusicPartSize()>0){
            // Music parts with a missing or empty audio list are skipped when releasing.
            for (AddMusicPart musicPart : videoProject.getMusicPartList()) {
                if (musicPart.getAudioPartList()!=null&& musicPart.getAudioPartList().size()>0)
                    musicPart.getAudioPartList().get(0).getAudioSource().release();
            }
            videoProject.getMusicPartList().clear();
        }
        if (videoProject.getVideoStickerList()!=null){
            if (videoProject.getVideoStickerList().size()>0){
                for (VideoSticker videoSticker : videoProject.getVideoStickerList()) {
                    videoSticker.release();
                }
            }
            videoProject.getVideoStickerList().clear();
        }
        if (videoProject.getTouchAnimPartList()!=null){
            if (videoProject.getTouchAnimPartList().size()>0) {
                for (AbsTouchAnimPart touchAnimPart : videoProject.getTouchAnimPartList()) {
                    touchAnimPart.release();
                }
            }
            videoProject.getTouchAnimPartList().clear();
        }
        if (videoProject.getFramePartList()!=null){
            if (videoProject.getFramePartList().size()>0) {
                // Only FramePart entries have release called here. The list is cleared in every
                // case.
                for (PartInterface partInterface : videoProject.getFramePartList()) {
                    if (partInterface instanceof FramePart){
                        FramePart frame= (FramePart) partInterface;
                        frame.release();
                    }
                }
            }
            videoProject.getFramePartList().clear();
        }
        // Clearing the static reference means the next instance's onResume loads a fresh project.
        videoProject =null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open panel in a fixed order: filter, frame, touch animation, music,
        // sticker grid, then sticker editor. Only when none is open does it offer the exit dialog.
        // super is not called for back, so the default back handling is skipped.
        if(keyCode==KeyEvent.KEYCODE_BACK){//返回键
            if (filterEffectView !=null) delFilterView();
            else if (frameListView !=null) delFrameListView();
            else if (touchAnimListView!=null) delTouchAnimListView();
            else if (musicView !=null) delMusicBar();
            else if (stickerSelectView !=null) delStickerSeletView();
            else if (editStickerView !=null) delEditStickerView();
            else {
                isReleaseRes=true;
                dialogCancel();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public PicPlayView getPlayView() {
        return playView;
    }




    private NativeAd nativeAd;

    private FrameLayout mAdView;

    /**
     * Requests a native ad. A successful load renders it through loadAd, and an error falls back
     * to the AdMob banner.
     */
    private void loadFacebookNativeAd() {

        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(final Ad ad) {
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

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Synchronized, and returns at once for null. The ad is unregistered from any earlier view
     * before the banner layout is inflated into mAdView and filled with title, body,
     * call-to-action, icon and the AdChoices view. Only the call-to-action is registered as
     * clickable.
     */
    private synchronized void loadAd(NativeAd ad) {
        if (ad == null) {
            return;
        }
        ad.unregisterView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View adView = inflater.inflate(R.layout.layout_facebook_banner, null, true);

        mAdView.addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);

        // Setting the Text
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());
        nativeAdCallToAction.setText(ad.getAdCallToAction());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = ad.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>(); //add the views that can be clicked
        clickableViews.add(nativeAdCallToAction);

        //Register the CTA button to listen for clicks.
        ad.registerViewForInteraction(mAdView, clickableViews);


    }
    /**
     * Skipped when offline or when a WebView may not open. Otherwise the container is made visible
     * before loading and hidden again if the load fails. Any exception during setup is caught and
     * ignored, and the editor keeps running.
     */
    protected void loadAdmobNormalAd() {
        if (!SysInfoUtil.isConnectingToInternet(this)) {
            return;
        }
        if (SysInfoUtil.isWebViewMayNotOpen(this)) {
            return;
        }
        try {

            FrameLayout container=(FrameLayout)findViewById(R.id.ad_view);
            container.setVisibility(View.VISIBLE);

            AdmobAdLoder boxAd1Loder = (AdmobAdLoder) AdLoaderFactory.getDefaultAdLoader();

            boxAd1Loder.loadAdView(this,container, "YOUR_ADMOB_AD_UNIT_ID");

            boxAd1Loder.getAdView().setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdView.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
        }
    }
    /**
     * Asks for confirmation. OK finishes this screen and opens CropPicActivity with isPicActivity
     * set to true, and Cancel only dismisses the dialog. Callers set isReleaseRes beforehand, so
     * confirming lets onDestroy free the project.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(PicActivity.this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, RightVideoApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(PicActivity.this,CropPicActivity.class);
                i.putExtra("isPicActivity",true);
                startActivity(i);
                exitDialog.dismiss();
            }
        });

        exitDialog.setBtnCancelListener(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    private void toMailFeedback(Activity activity) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            String[] to = {
                    "feedback@mail.example"
            };
            String[] cc = new String[0];
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback  from magovideo ");
            emailIntent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }
}
