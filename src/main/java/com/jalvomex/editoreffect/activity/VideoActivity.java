/*
 * Runs the editing screen for a trimmed clip: it builds a VideoProject from the one
 * TrimVideoActivity left in a static field, plays it in a square VideoPlayView, and lets the user
 * add frames, filter effects, touch animations, stickers and music before passing the project to
 * ShareActivity. The project is held in a static field, filled on a worker thread by runLoad and
 * loadVideo, and then wired to the player, seek bar and sticker callbacks on the main thread by
 * initPlayer. Each bottom panel is opened by an add method and closed by its del method, and those
 * del methods go through restShareButton to put the header back. play and pause keep the isPlay
 * flag, the play button icon and its click action in step. onDestroy frees the project's sources
 * and parts only when isReleaseRes was set on an exit path.
 */
package com.jalvomex.editoreffect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.rastermill.FrameSequenceHolder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.FilterItemMananger;
import com.jalvomex.editoreffect.resources.FrameItemMananger;
import com.jalvomex.editoreffect.resources.GifFrameRes;
import com.jalvomex.editoreffect.resources.StickerMenuManager;
import com.jalvomex.editoreffect.resources.TouchAnimRes;
import com.jalvomex.editoreffect.utils.StickerSwap;
import com.jalvomex.editoreffect.view.TouchStickerView;
import com.jalvomex.editoreffect.view.VideoPlayView;
import com.jalvomex.editoreffect.widgets.EditorStickerView;
import com.jalvomex.editoreffect.widgets.FilterEffectBar;
import com.jalvomex.editoreffect.widgets.FrameListBar;
import com.jalvomex.editoreffect.widgets.MusicView;
import com.jalvomex.editoreffect.widgets.OnItemTouchListener;
import com.jalvomex.editoreffect.widgets.PlaySeekListener;
import com.jalvomex.editoreffect.widgets.StickerLongTouchWarnView;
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
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListenerProxy;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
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
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * UI state for one editing session lives in these fields. Which panel is open is tracked by
 * whether its field is non-null: the del methods null the field again, and onKeyDown checks these
 * fields in a fixed order.
 */
public class VideoActivity extends FragmentActivityTemplate {
    public static final int ADD_VIDEO = 0x02;
    public static final int STICKER_CUTOUT_PICK_IMAGE = 0x03;
    /**
     * Key and value for showLongTouchWarn: once the int stored under this key equals this code,
     * the sticker hint is not shown again.
     */
    private final static int LONG_TOUCH_STICKER_CODE = 0x01;
    private final static String LONG_TOUCH_STICKER_KEY = "long_touch_sticker_key";
    public static final int AUDIO = 0x01;
    public static final String VIDEO_TIME = "video_time";
    public static final String ADD = "add";

    private View shareButton;
    private View backButton;
    private ImageView playImage;
    private FrameLayout bottomLayout;
    private FrameLayout bottomlayout2;
    private FrameLayout rootLayout;
    private VideoBottomView videoBottomView;
    private FrameListBar frameListView;
    private TouchAnimListView touchAnimListView;
    private VideoSeekView videoSeekView;
    private FilterEffectBar filterEffectView;
    private TextView txt_save;
    private ImageView shareImg;
    private StickerSelectView stickerSelectView;
    private EditorStickerView editStickerView;
    private StickerLongTouchWarnView longTouchWarnView;

    /**
     * The last playback position reported by the player's playTime callback, in the project's time
     * unit. Sticker, frame and filter timing all start from this value.
     */
    private long playNowTime;

    /**
     * Set to true on the back and exit paths, and set to false just before the project is handed
     * to ShareActivity. onDestroy frees the project's sources only when this is true, so the
     * shared project stays usable on the share screen.
     */
    private boolean isReleaseRes;

    private View delButton;
    private VideoPlayView playView;
    /**
     * True until the first onResume. That first resume loads the project or wires the player;
     * later resumes only rebuild the GPU resources that onPause released.
     */
    private boolean isCreate = true;

    /**
     * Created on the main thread, so every posted runnable runs on the UI thread. This covers
     * player setup after loading, the delayed dialog dismissals and the music swap.
     */
    private Handler handler = new Handler();

    /**
     * Static, so it outlives this instance. runLoad fills it on a worker thread, while initPlayer
     * and the UI callbacks read it on the main thread. onDestroy nulls it only on the exit path.
     */
    private static VideoProject videoProject;
    private MusicView musicView;
    /**
     * Mirrors whether play or pause ran last. The sticker callbacks check it so they do not call
     * play or pause again when the state would not change.
     */
    private boolean isPlay = true;
    /**
     * Set while the frame, filter or touch panel is open, and cleared by restShareButton. While it
     * is set, reaching the end of playback leaves the player paused with the play icon showing.
     */
    private boolean isPlayEndPauseFlag = false;

    private PowerManager.WakeLock wakeLock;
    /**
     * Trim bounds that TrimVideoActivity passes in the intent, defaulting to 0. loadVideo converts
     * them into frame indices of the source.
     */
    private long videoCutStartTime;
    private long videoCutEndTime;


    /**
     * Reads the trim bounds before initWidget, then creates a full wake lock. The lock is acquired
     * in onResume and released in onPause, so it is held only while this screen is in the
     * foreground.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Intent intent = this.getIntent();
        videoCutStartTime = intent.getLongExtra(TrimVideoActivity.START_TIME_KEY, 0);
        videoCutEndTime = intent.getLongExtra(TrimVideoActivity.END_TIME_KEY, 0);
        initWidget();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }


    /**
     * Looks up the fixed views and wires the back and play buttons. The player itself is connected
     * later, in initPlayer, once a project exists.
     */
    private void initWidget() {
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        txt_save = (TextView) this.findViewById(R.id.txt_save);
        txt_save.setTypeface(RightVideoApplication.TextFont);
        // In the isChina configuration, the save label is drawn fake-bold at text size 20.
        if (SysConfig.isChina) {
            txt_save.getPaint().setFakeBoldText(true);
            txt_save.setTextSize(20);
        }
        playView = (VideoPlayView) findViewById(R.id.video_play_view);

        // The player's height is set to the screen width here; onResume sets both width and height
        // to it, so the preview is square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playView.getLayoutParams();
        layoutParams.height = ScreenInfoUtil.screenWidth(this);
        playView.setLayoutParams(layoutParams);

        videoSeekView = (VideoSeekView) findViewById(R.id.video_seek_view);
        playImage = (ImageView) findViewById(R.id.btn_play);

        delButton = findViewById(R.id.btn_del);
        shareImg = (ImageView) findViewById(R.id.img_share);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);
        backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks resources for release before asking to exit, so onDestroy frees the
                // project if the user confirms.
                isReleaseRes = true;
                dialogCancel();
            }
        });
        // The play button starts out wired to pause, matching isPlay starting as true. play and
        // pause swap this listener every time they run.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        bottomlayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
        // Registering a listener, even an empty one, makes this layout clickable. Taps on it are
        // consumed instead of reaching the views beneath it.
        bottomlayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addVideoBottomView();
        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * Connects the static project to the player and installs the player, sticker and seek-bar
     * callbacks; it runs on the main thread after loading. It returns quietly when the project is
     * null on entry or has no video parts, and finishes the activity when the player view is gone.
     */
    private void initPlayer() {
        if (videoProject == null) return;
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }

            // Nothing can be played when loadVideo added no part, so the callbacks are not
            // installed.
            if (videoProject.getVideoPartSize() == 0) return;
            //剪切后的视频应用效果处理
            if (TrimVideoActivity.videoProject != null) {
                // Copies the trim screen's scale and background onto this project.
                videoProject.setVideoScale(TrimVideoActivity.videoProject.getVideoScale());
                BackgroundRes backgroundRes = TrimVideoActivity.videoProject.getBackgroundRes();
                videoProject.setBackgroundRes(backgroundRes);
            }

            // Only spotlight filter parts have createFilter called on them here; filter parts of
            // other types are left as they are.
            List<FilterPart> filterList = videoProject.getFilterPartList();

            if (filterList != null && filterList.size() > 0) {

                for (FilterPart filterPart : filterList) {
                    if (filterPart instanceof SpotlightFilterPart) {
                        SpotlightFilterPart part = (SpotlightFilterPart) filterPart;
                        part.createFilter();
                    }
                }

            }

            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new VideoPlayListenerProxy() {

                @Override
                public void playTime(long nowTime, String text) {

                    playNowTime = nowTime;
                    if (playView != null && !playView.isPreview()) {
                        if (videoSeekView != null) videoSeekView.setProgress(nowTime);
                        if (editStickerView != null) editStickerView.setProgress(nowTime);
                    }

                }


                @Override
                public void stop() {
                    // while an effect list is shown, stay paused at the end
                    if (isPlayEndPauseFlag) {
                        if (playView != null) {
                            // playBack runs first in both branches. In the panel case, isPlay, the
                            // player and the button are then set to paused, which are the same
                            // steps pause performs.
                            playView.playBack();
                            isPlay = false;
                            if (playView != null) playView.pause();
                            playImage.setImageResource(R.mipmap.img_play);
                            playImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    play();
                                }
                            });
                        }
                    } else if (playView != null) playView.playBack();

                }

            });
            // Touch-animation gestures on the player start and stop playback through play and
            // pause, so the button stays in step with the player.
            playView.setTouchAnimListener(new VideoPlayView.TouchListener() {
                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pause();
                }
            });
            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void selectSticker(VideoSticker sticker) {
                    if (editStickerView == null) {
                        addEditStickerView(sticker);
                        pause();
                    }
                }

                @Override
                public void onPlay() {
                    // Forwarded only while the sticker editor is open, and only when the state
                    // would actually change.
                    if (editStickerView == null) return;
                    if (!isPlay) play();
                }

                @Override
                public void onPause() {
                    if (editStickerView == null) return;
                    if (isPlay) pause();
                }

                @Override
                public void updateStickerTime() {
                    // Redraws the editor so it reflects the sticker's updated times.
                    if (editStickerView != null) {
                        editStickerView.invalidate();
                    }
                }
            });

            videoSeekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    // Converts a time into a frame index by dividing by the first part's frame
                    // wait time, truncating the result. For example, 1000 with a wait time of 40
                    // gives frame 25. The player previews that frame and playback pauses.
                    int frameNumber = (int) (time / videoProject.getVideoPart(0).getVideoSource().getFrameWaitTime());
                    playView.setPreviewFrameNumber(frameNumber);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {
                    // Receives a View visibility constant and applies it only when it differs from
                    // the current visibility.
                    if (delButton.getVisibility() != state) {
                        delButton.setVisibility(state);
                    }

                }
            });
            // The seek bar receives the project last, after all the callbacks are in place.
            videoSeekView.setData(videoProject);
        }

    }


    /**
     * Replaces the contents of the bottom layout with the main tool bar and routes its buttons.
     * Touch, effect and frame toggle their panels open or closed, while sticker and music always
     * open theirs. Each tap is logged to Answers with the tool's name.
     */
    private void addVideoBottomView() {
        bottomLayout.removeAllViews();
        videoBottomView = new VideoBottomView(this);
        bottomLayout.addView(videoBottomView);
        videoBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_touch) {
                    if (touchAnimListView == null) {
                        addTouchAnimListView();
                    } else {
                        delTouchAnimListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click")
                            .putCustomAttribute("bottom", "touch"));
                } else if (v.getId() == R.id.btn_sticker) {
                    addStickerSeletView();
                    Answers.getInstance().logCustom(new CustomEvent("video click")
                            .putCustomAttribute("bottom", "sticker"));
                } else if (v.getId() == R.id.btn_effect) {
                    if (filterEffectView == null) {
                        addFilterView();
                    } else {
                        delFilterView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click")
                            .putCustomAttribute("bottom", "effect"));
                } else if (v.getId() == R.id.btn_frame) {
                    if (frameListView == null) {
                        addFrameListView();
                    } else {
                        delFrameListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click")
                            .putCustomAttribute("bottom", "frame"));
                } else if (v.getId() == R.id.btn_music) {
                    addMusicBar();
                    Answers.getInstance().logCustom(new CustomEvent("video click")
                            .putCustomAttribute("bottom", "music"));
                }
            }
        });
    }


    /**
     * Opens the frame panel. It hides the back button, turns the share button into a close button,
     * pauses, and sets isPlayEndPauseFlag so playback stops at the end. A frame is recorded by
     * holding an item while the video plays.
     */
    private void addFrameListView() {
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
        isPlayEndPauseFlag = true;
        frameListView = new FrameListBar(this);

        final FrameItemMananger mananger = FrameItemMananger.getInstance(this);
        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {

            // State for a single press: the frame part being recorded, whether a long press was
            // accepted, its start and end times, and whether it is a touch animation rather than a
            // GIF frame.
            private FramePart newPart;
            private boolean doFrameItemLongClick = false;
            private long frameStartTime;
            private long frameEndTime;
            private boolean isTouchAnim = false;

            @Override
            public void itemLongClick(int position) {
                // A press is ignored when less than 100 remains before the end of the project.
                if (videoProject.getLengthInTime() - playNowTime < 100) {
                    return;
                }

                doFrameItemLongClick = true;
                frameListView.setScrollEnabled(false);

                if (!isPlay) play();
                // A start within the first 100 is snapped to 0, so the frame covers the opening.
                // For example, playNowTime 60 gives a start of 0, while 1500 gives 1500.
                if(playNowTime<100)
                    frameStartTime = 0;
                else
                    frameStartTime = playNowTime;
                WBRes res = mananger.getRes(position);
                // GIF frames are created open-ended, with Long.MAX_VALUE as the end, and are
                // closed in itemUp. Touch-animation frames are started on the player and added to
                // the frame list; newPart is set to null so itemUp does not set an end on them.
                if (res instanceof GifFrameRes) {

                    GifFrameRes gifFrame = (GifFrameRes) res;
                    newPart = playView.createFramePart(gifFrame, frameStartTime, Long.MAX_VALUE);
                    isTouchAnim = false;

                } else if (res instanceof TouchAnimRes) {
                    newPart = null;
                    TouchAnimRes touchAnimRes = (TouchAnimRes) res;
                    AbsTouchAnimPart part = playView.startFrameAnim(touchAnimRes.getaClass());

                    videoProject.addFramePart(part);

                    isTouchAnim = true;

                }


                Answers.getInstance().logCustom(new CustomEvent("video click")
                        .putCustomAttribute("frame", res.getName()));
            }

            @Override
            public void itemUp() {
                // Acts only after an accepted long press. The end snaps to the project length when
                // within 100 of it: with length 10000, playNowTime 9950 gives 10000 and 6000 gives
                // 6000. Scrolling is then restored and playback paused.
                if (doFrameItemLongClick) {
                    frameListView.setScrollEnabled(true);

                    if (videoProject.getLengthInTime() - playNowTime < 100) {
                        frameEndTime = videoProject.getLengthInTime();
                    } else {
                        frameEndTime = playNowTime;
                    }

                    if (newPart != null) {
                        newPart.setEndTime(frameEndTime);
                    }

                    // A touch-animation press has no newPart; it is ended by stopFrameAnim
                    // instead.
                    if (isTouchAnim) {
                        playView.stopFrameAnim();
                    }

                    doFrameItemLongClick = false;
                    pause();
                }
            }
        });

        bottomLayout.addView(frameListView);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the part selected on the seek bar from the frame list. If it is a touch
                // animation, it is also removed from the touch list. The button hides once nothing
                // is selected.
                PartInterface part = videoSeekView.getSeletDelPart();
                videoProject.delFramePart(part);
                if (part instanceof AbsTouchAnimPart) {
                    AbsTouchAnimPart touchAnimPart = (AbsTouchAnimPart) part;
                    videoProject.delTouchAnimPart(touchAnimPart);
                }
                playView.invalidate();
                videoSeekView.invalidate();
                if (videoSeekView.getSeletDelPart() == null) {
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        // Shows this panel's parts on the seek bar. The delete button appears at once if a part is
        // already selected.
        videoSeekView.setPartList(videoProject.getFramePartList());
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Releases and removes the panel if it is open, clears the seek bar's part list, and restores
     * the header through restShareButton. When the panel is already closed, only the last two
     * steps run.
     */
    private void delFrameListView() {
        if (frameListView != null) {
            frameListView.release();
            bottomLayout.removeView(frameListView);
            frameListView = null;
        }
        videoSeekView.setPartList(null);
        restShareButton();

    }

    /**
     * Follows the same flow as the frame panel, but a long press records a filter effect. The
     * filter starts at the current time, runs while the item is held, and receives its end time on
     * release.
     */
    private void addFilterView() {
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFilterView();
            }
        });
        pause();
        isPlayEndPauseFlag = true;
        filterEffectView = new FilterEffectBar(this);
        final FilterItemMananger mananger = FilterItemMananger.getInstance(this);
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            private boolean doLongClick = false;
            private long filterStartTime;
            private long filterEndTime;

            @Override
            public void itemLongClick(int position) {


                FilterRes wbRes = (FilterRes) mananger.getRes(position);
                GPUFilterType type = wbRes.getGpuFilterType();

                // Uses the same 100 margin before the end and the same snapping of early starts to
                // 0 as the frame panel.
                if (videoProject.getLengthInTime() - playNowTime < 100) {
                    return;
                }

                doLongClick = true;
                filterEffectView.setScrollEnabled(false);

                if (!isPlay) play();
                if(playNowTime<100)
                    filterStartTime = 0;
                else
                    filterStartTime = playNowTime;
                Answers.getInstance().logCustom(new CustomEvent("video click")
                        .putCustomAttribute("filter", wbRes.getName()));
                if (playView != null)
                    playView.createFilterPart(type, filterStartTime, Long.MAX_VALUE);

            }

            @Override
            public void itemUp() {
                if (doLongClick) {


                    filterEffectView.setScrollEnabled(true);

                    if (videoProject.getLengthInTime() - playNowTime < 100) {
                        filterEndTime = videoProject.getLengthInTime();
                    } else {
                        filterEndTime = playNowTime;
                    }

                    // The finished part is written back with changeFilterPart. After the press,
                    // the player's handler type is reset to MAGOVIDEO_NONE.
                    FilterPart part = playView.getNowFilterPart();
                    if (part != null) {
                        part.setEndTime(filterEndTime);
                        playView.changeFilterPart(part);
                    }

                    doLongClick = false;
                    pause();
                    playView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only filter parts are deleted here. After removal, the live filter is reset to
                // NOFILTER and both views are redrawn.
                PartInterface part = videoSeekView.getSeletDelPart();
                if (part instanceof FilterPart) {
                    videoProject.delFilterPart((FilterPart) part);
                    playView.invalidate();
                    videoSeekView.invalidate();
                    playView.setVideoFilter(GPUFilterType.NOFILTER);
                    if (videoSeekView.getSeletDelPart() == null) delButton.setVisibility(View.GONE);
                }

            }
        });
        videoSeekView.setPartList(videoProject.getFilterPartList());
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }

    }

    private void delFilterView() {
        if (filterEffectView != null) {
            filterEffectView.release();
            bottomLayout.removeView(filterEffectView);
            filterEffectView = null;
        }
        videoSeekView.setPartList(null);
        restShareButton();

    }

    /**
     * Undoes the header changes that each add method makes. It clears isPlayEndPauseFlag, shows
     * the back button and save label, restores shareListener, and hides the delete button.
     */
    private void restShareButton() {
        isPlayEndPauseFlag = false;
        backButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.GONE);
        txt_save.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareListener);
        shareButton.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
    }


    /**
     * Opens the touch-animation panel and hides the main tool bar. The rose animation is set as
     * the default touch animation. Picking an item swaps the class the player uses for touches,
     * then pauses.
     */
    private void addTouchAnimListView() {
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
        touchAnimListView = new TouchAnimListView(this);
        touchAnimListView.setClickListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                TouchAnimRes touchAnimRes = (TouchAnimRes) res;
                Class animClass = touchAnimRes.getaClass();
                playView.setTouchAnim(animClass);
                Answers.getInstance().logCustom(new CustomEvent("video click")
                        .putCustomAttribute("touch2", res.getName()));
                pause();
            }
        });
        bottomLayout.addView(touchAnimListView);
        playView.setTouchAnim(RoseAnimPart.class);
        videoSeekView.setPartList(videoProject.getTouchAnimPartList());
        pause();
        isPlayEndPauseFlag = true;
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }
        // Deletes a selected touch animation from the touch list, and also from the frame list
        // when it was recorded there through the frame panel.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInterface part = videoSeekView.getSeletDelPart();
                if (part instanceof AbsTouchAnimPart) {
                    AbsTouchAnimPart touchAnimPart = (AbsTouchAnimPart) part;
                    videoProject.delTouchAnimPart(touchAnimPart);

                    if (videoProject.getFramePartList().contains(part)) {
                        videoProject.delFramePart(part);
                    }

                    playView.invalidate();
                    videoSeekView.invalidate();
                    if (videoSeekView.getSeletDelPart() == null) delButton.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Clears the player's touch animation and then calls delFilterView, which releases the filter
     * panel if it is open, clears the seek bar list and restores the header. touchAnimListView is
     * used without a null check, so this is only called while the panel is open.
     */
    private void delTouchAnimListView() {
        videoBottomView.setVisibility(View.VISIBLE);
        touchAnimListView.release();
        bottomLayout.removeView(touchAnimListView);
        playView.setTouchAnim(null);
        touchAnimListView = null;
        videoSeekView.setPartList(null);
        delFilterView();

    }

    /**
     * Shows the sticker picker in the second bottom layout, hides the play button and pauses.
     * Picking a sticker replaces the picker with the sticker editor.
     */
    private void addStickerSeletView() {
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
        stickerSelectView = new StickerSelectView(this);
        bottomlayout2.addView(stickerSelectView);
        bottomlayout2.setVisibility(View.VISIBLE);
        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                // The picked resource is cast to VideoStickerRes, and the picker is disposed
                // before the editor opens. When addVideoSticker returns null, the picker is simply
                // closed.
                VideoStickerRes videoStickerRes = (VideoStickerRes) res;
                VideoSticker videoSticker = addVideoSticker(videoStickerRes);
                bottomlayout2.removeAllViews();
                if (stickerSelectView != null) {
                    stickerSelectView.dispose();
                }

                stickerSelectView = null;

                if (videoSticker != null) addEditStickerView(videoSticker);
                else delStickerSeletView();
                Answers.getInstance().logCustom(new CustomEvent("main")
                        .putCustomAttribute("sticker group", videoStickerRes.getGroupName()));

            }

            @Override
            public void onItemDelBtnClick(int position) {
                // Removes a user-made sticker and shows a progress dialog. The dialog is dismissed
                // 500 ms later, however long the removal takes.
                if (null != stickerSelectView) {
                    VideoActivity.this.showProcessDialog();
                    stickerSelectView.removeDataDiySticker(position);
                    VideoActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoActivity.this.dismissProcessDialog();
                        }
                    }, 500);
                }
            }

            @Override
            public void onItemAddClick() {
                // Opens the system image picker; its result returns to onActivityResult as
                // STICKER_CUTOUT_PICK_IMAGE. Any exception from starting the picker is only
                // printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, STICKER_CUTOUT_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the picker and restores the header and the play button. dispose is skipped when the
     * picker is already gone.
     */
    private void delStickerSeletView() {
        restShareButton();
        playImage.setVisibility(View.VISIBLE);
        bottomlayout2.setVisibility(View.GONE);
        bottomlayout2.removeAllViews();
        if (stickerSelectView != null) {
            stickerSelectView.dispose();
        }
        stickerSelectView = null;
    }

    /**
     * Opens the sticker editor for one sticker, seeded with the project, the player's current part
     * and the current time. Its close button ends editing, seeks the player to the sticker's start
     * time and resumes playback.
     */
    private void addEditStickerView(final VideoSticker videoSticker) {
        shareButton.setVisibility(View.VISIBLE);
        bottomlayout2.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEditStickerView();
                if (playView != null) {
                    playView.invalidate();
                    playView.seekPlayTime(videoSticker.getStartTime());
                    play();
                }
            }
        });
        editStickerView = new EditorStickerView(this);
        editStickerView.setData(videoSticker, videoProject, playView.getNowPart(), playNowTime);
        editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
            @Override
            public void onPlaySeek(long time) {
                if (videoProject != null) {
                    // Uses the same time-to-frame division as the seek bar, and only while a
                    // project exists.
                    int frameNumber = (int) (time / videoProject.getVideoPart(0).getVideoSource().getFrameWaitTime());
                    playView.setPreviewFrameNumber(frameNumber);
                    pause();
                }

            }

            @Override
            public void cancelAddSticker(VideoSticker videoSticker) {
                // Removes the sticker from the player, closes the editor and redraws.
                playView.delVideoSticker(videoSticker);
                delEditStickerView();
                playView.invalidate();
            }
        });

        bottomlayout2.addView(editStickerView);
    }

    /**
     * Closes the editor, restores the header and play button, and releases the editor if it
     * exists.
     */
    private void delEditStickerView() {
        playImage.setVisibility(View.VISIBLE);
        restShareButton();

        bottomlayout2.removeAllViews();
        bottomlayout2.setVisibility(View.GONE);
        if (editStickerView != null) {
            editStickerView.release();
        }
        editStickerView = null;

    }


    /**
     * Builds a touch sticker from a resource, times it from the current position and registers it
     * with the player. Image stickers last up to 3000. GIF and WebP stickers last their animation
     * length, raised to 3000 when shorter. All are clipped to the time left. Returns null when the
     * GIF asset cannot be opened or when the resource is of none of the three types.
     */
    public VideoSticker addVideoSticker(VideoStickerRes videoStickerRes) {
        TouchVideoSticker sticker = null;
        long nowTime = playNowTime;
        long totalTime = videoProject.getLengthInTime();

        if (videoStickerRes instanceof ImgStickerRes) {
            sticker = new TouchVideoSticker(this);
            sticker.setShowBorder(true);
            // For example, with total 10000 and now 8500 the duration is 1500, so the sticker ends
            // exactly at the end of the video.
            long stickerTime = Math.min(3000, totalTime - nowTime);
            sticker.setStartTime(nowTime);
            sticker.setEndTime(nowTime + stickerTime);

            final Bitmap stickerBmp = videoStickerRes.getLocalImageBitmap();

            sticker.setStickerBmp(stickerBmp);


            int width = playView.getShowWidth();
            int height = playView.getShowHeight();

            sticker.setCanvasWidth(width);
            sticker.setCanvasHeight(height);


            // The scale maps the bitmap's width onto the resource's display width: showWidth 300
            // with a 600-wide bitmap gives 0.5. The matrix scales first and then moves the
            // sticker's top-left corner to the canvas centre.
            float showWidth = videoStickerRes.getShowWidth();
            float showHeight = showWidth / stickerBmp.getWidth() * stickerBmp.getHeight();
            float scale = showWidth / stickerBmp.getWidth();

            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.first = true;
            stickerShowState.startTime = nowTime;
            Matrix matrix = new Matrix();
            float cx = width / 2.0f;
            float cy = height / 2.0f;

            matrix.setScale(scale, scale);
            matrix.postTranslate(cx, cy);
            sticker.addTouchPoint(cx, cy, playNowTime);
            stickerShowState.matrix = matrix;
            // The original matrix is kept as a separate copy, so later changes to the show state's
            // matrix do not alter it.
            sticker.setOriMatrix(new Matrix(matrix));
            sticker.addStickerLocat(stickerShowState);
            playView.addVideoSticker(sticker);


        } else if (videoStickerRes instanceof GifStickerRes) {
            GifStickerRes gifStickerRes = (GifStickerRes) videoStickerRes;

            GifDrawable gifDrawable = null;

            try {
                // Without a readable GIF there is no sticker to add.
                gifDrawable = new GifDrawable(getResources().getAssets(), gifStickerRes.getGifPath());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            sticker = new TouchGifVideoSticker(this, gifDrawable);
            sticker.setShowBorder(true);
            // Without a current video part there is no frame wait time to use, so the sticker is
            // returned with no times set and is not added to the player.
            if (playView.getNowPart() == null) return sticker;
            long useTime = ((TouchGifVideoSticker) sticker).getGifDuration();
            // Durations under 3000 are raised to 3000 via useTime * (3000 / useTime); for example,
            // 1200 * 2.5 = 3000. A duration of 0 gives NaN in the double product, and the long
            // cast turns that into 0.
            if (useTime < 3000) {
                useTime = (long) (useTime * (3000 / (double) useTime));
            }

            long stickerTime = Math.min(useTime, (totalTime - nowTime));
            sticker.setStartTime(nowTime);
            sticker.setEndTime(nowTime + stickerTime);
            ((TouchGifVideoSticker) sticker).setWaitVideoFrameTime(playView.getNowPart().getVideoSource().getFrameWaitTime());

            int width = playView.getShowWidth();
            int height = playView.getShowHeight();

            sticker.setCanvasWidth(width);
            sticker.setCanvasHeight(height);

            float showWidth = gifStickerRes.getShowWidth();
            Bitmap bitmap = null;
            float showHeight = showWidth;
            float scale = 1.0f;
            // The first frame is decoded only to measure it: its width sets the scale, and the
            // bitmap is then recycled. Without a frame, the scale stays 1.0.
            if (gifDrawable != null) {
                bitmap = gifDrawable.seekToFrameAndGet(0);
            }
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    showHeight = showWidth / ((float) bitmap.getWidth() / bitmap
                            .getHeight());
                    scale = showWidth / bitmap.getWidth();
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime = nowTime;
            stickerShowState.first = true;
            // Unlike the image branch, this matrix is only scaled, with no translation, while the
            // touch point is still recorded at the canvas centre.
            Matrix matrix = new Matrix();
            float cx = width / 2.0f;
            float cy = height / 2.0f;
            sticker.addTouchPoint(cx, cy, playNowTime);
            matrix.setScale(scale, scale);
            stickerShowState.matrix = matrix;
            sticker.setOriMatrix(new Matrix(matrix));
            sticker.addStickerLocat(stickerShowState);
            playView.addVideoSticker(sticker);

        } else if (videoStickerRes instanceof WebpStickerRes) {
            WebpStickerRes webpStickerRes = (WebpStickerRes) videoStickerRes;


            // Uses the same timing rules as the GIF branch. The scale comes from the frame
            // sequence's width, or stays 1.0 when no holder is available.
            sticker = new TouchWebpVideoSticker(this, webpStickerRes.getWebpPath());
            sticker.setShowBorder(true);
            if (playView.getNowPart() == null) return sticker;
            long useTime = ((TouchWebpVideoSticker) sticker).getGifDuration();
            if (useTime < 3000) {
                useTime = (long) (useTime * (3000 / (double) useTime));
            }

            long stickerTime = Math.min(useTime, (totalTime - nowTime));
            sticker.setStartTime(nowTime);
            sticker.setEndTime(nowTime + stickerTime);
            ((TouchWebpVideoSticker) sticker).setWaitVideoFrameTime(playView.getNowPart().getVideoSource().getFrameWaitTime());


            int width = playView.getShowWidth();
            int height = playView.getShowHeight();

            sticker.setCanvasWidth(width);
            sticker.setCanvasHeight(height);

            float showWidth = webpStickerRes.getShowWidth();
            FrameSequenceHolder holder = ((TouchWebpVideoSticker) sticker).getFrameSequenceHolder();
            float scale = 1.0f;
            if (holder != null) {
                scale = showWidth / holder.getWidth();
            }


            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime = nowTime;
            stickerShowState.first = true;
            Matrix matrix = new Matrix();
            float cx = width / 2.0f;
            float cy = height / 2.0f;
            sticker.addTouchPoint(cx, cy, playNowTime);
            matrix.setScale(scale, scale);
            stickerShowState.matrix = matrix;
            sticker.setOriMatrix(new Matrix(matrix));
            sticker.addStickerLocat(stickerShowState);
            playView.addVideoSticker(sticker);


        }

        return sticker;
    }


    /**
     * Opens the music panel over the tool bar. Choosing a track replaces any current music. The
     * seek bar balances video volume against music volume and is applied when the drag ends.
     */
    private void addMusicBar() {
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
        musicView = new MusicView(this);
        bottomlayout2.addView(musicView);
        bottomlayout2.setVisibility(View.VISIBLE);
        musicView.setVideoProject(videoProject);
        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes res) {

                // The entries None and My Music are recognised by their display names. None
                // releases the audio source of each music part's first audio part, clears the
                // music list, and sets video volume to 1.0 and music volume to 0.0.
                if ("None".equals(res.getMusicName())) {
                    if (videoProject.getMusicPartSize() > 0) {
                        for (AddMusicPart part : videoProject.getMusicPartList()) {
                            AudioPart audioPart = part.getAudioPartList().get(0);
                            audioPart.getAudioSource().release();
                        }
                        videoProject.getMusicPartList().clear();
                    }
                    videoProject.setVideoVolume(1.0f);
                    videoProject.setMusicVolume(0.0f);
                    musicView.setShowVolumeProgress();
                } else if ("My Music".equals(res.getMusicName())) {
                    // My Music opens LibraryActivity with the video length. The chosen track comes
                    // back through onActivityResult with the request code AUDIO.
                    Intent intent = new Intent(VideoActivity.this, LibraryActivity.class);
                    intent.putExtra(VIDEO_TIME, videoProject.getLengthInTime());
                    startActivityForResult(intent, AUDIO);
                } else
                    addMusic(res);

                Answers.getInstance().logCustom(new CustomEvent("video click")
                        .putCustomAttribute("music", res.getMusicName()));


            }
        });
        musicView.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean formUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // With music present, 50 is the balance point: below it only the video gets
                // quieter, above it only the music does. For example, 25 gives video 0.5, 75 gives
                // music (50 - 25) / 50 = 0.5, and 50 leaves both at 1.0. Without music, the bar
                // scales the video alone, so 30 gives 0.3.
                int progress = seekBar.getProgress();
                float videoVolume = 1.0f;
                float musicVolume = 1.0f;
                if (videoProject.getMusicPartSize() > 0) {
                    if (progress <= 49) {
                        videoVolume = progress / 50f;
                        musicVolume = 1.0f;
                    } else if (progress >= 51) {
                        musicVolume = (50 - (progress - 50)) / 50f;
                        videoVolume = 1.0f;
                    }
                } else {
                    videoVolume = progress / 100f;
                    musicVolume = 1.0f;
                }
                videoProject.setVideoVolume(videoVolume);
                videoProject.setMusicVolume(musicVolume);

            }
        });
        pause();
    }

    /**
     * Rewinds to the start and pauses after 120 ms. At 320 ms it replaces the project's music with
     * this track, calls playBack and starts playing.
     */
    private void addMusic(final MusicRes res) {
        playView.setPlayProgress(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pause();
            }
        }, 120);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoProject == null) {
                    return;
                }
                // Replacing existing music keeps the current volumes. Adding the first track mutes
                // the video, sets music to full volume and refreshes the volume bar. Parts without
                // audio parts are skipped before index 0 is read.
                if (videoProject.getMusicPartSize() > 0) {
                    for (AddMusicPart part : videoProject.getMusicPartList()) {
                        AudioPart audioPart;
                        if (part.getAudioPartList() != null && part.getAudioPartList().size() > 0) {
                            audioPart = part.getAudioPartList().get(0);
                            audioPart.getAudioSource().release();
                        }
                    }
                    videoProject.getMusicPartList().clear();
                } else {
                    videoProject.setVideoVolume(0.0f);
                    videoProject.setMusicVolume(1.0f);
                    if (musicView != null)
                        musicView.setShowVolumeProgress();
                }
                AudioSource mAudioSource = new AudioSource();
                mAudioSource.setDataSource(res.getMusicNativePath());
                // The track spans the whole video: the AddMusicPart runs from 0 to the project
                // length, and the file is read from the resource's start time.
                AudioPart audioPart = new AudioPart(mAudioSource, res.getStartTime(), res.getMusicTotalTime());
                AddMusicPart musicPart = new AddMusicPart(audioPart, 0, videoProject.getLengthInTime());
                musicPart.setMusicRes(res);
                videoProject.addMusicPart(musicPart);
                playView.playBack();
                play();
            }
        }, 320);


    }

    /**
     * Removes the music panel if it is open, restores the header and shows the main tool bar
     * again.
     */
    private void delMusicBar() {
        if (musicView != null) {
            bottomlayout2.setVisibility(View.GONE);
            bottomlayout2.removeView(musicView);
            musicView = null;
        }
        restShareButton();
        videoBottomView.setVisibility(View.VISIBLE);
    }


    /**
     * Pauses and opens the quality dialog. Any click in the dialog marks the choice and, for the
     * three resolution buttons, shows its bit rate. It then hands the project to ShareActivity,
     * clears isReleaseRes so onDestroy keeps the project alive, sets the codec quality and
     * finishes this screen.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pause();
            final VideoQualityDialog dialog = new VideoQualityDialog(VideoActivity.this, videoProject, R.style.dialog);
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
                    // A null project stops here, after the dialog has already shown the selection.
                    if (videoProject == null) return;
                    isReleaseRes = false;
                    // The project reaches ShareActivity through this static field; the intent
                    // carries only the share type.
                    ShareActivity.videoProject = videoProject;
                    int codec;
                    if (RightVideoApplication.isMediumPhone) {
                        codec = 4;
                    } else {
                        codec = 6;
                    }

                    videoProject.setMediaCodecQuality(codec);
                    Intent intent = new Intent(VideoActivity.this, ShareActivity.class);
                    intent.putExtra(ShareActivity.SHARE_KEY, ShareActivity.VIDEO);
                    VideoActivity.this.startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    VideoActivity.this.finish();
                }
            });


        }
    };


    /**
     * Sizes the player square to the screen width on every resume. The first resume either starts
     * a background load, also registering the rate prompt, or wires the player directly when the
     * static project already exists. Either way, the progress dialog stays up until 70 ms after
     * setup. Later resumes rebuild the GPU resources that onPause released.
     */
    protected void onResume() {
        super.onResume();
        playView.getLayoutParams().width = ScreenInfoUtil.screenWidth(this);
        playView.getLayoutParams().height = ScreenInfoUtil.screenWidth(this);
        playView.setLayoutParams(playView.getLayoutParams());

        if (isCreate) {
            isCreate = false;
            playView.setVisibility(View.VISIBLE);
            if (videoProject == null) {
                showProcessDialog();
                //mail rate
                RateAgent.setLimit(2);
                // Feedback from the rate prompt opens an email chooser through toMailFeedback.
                RateAgent.active(this, new Feedback() {
                    @Override
                    public void startFeedback() {
                        toMailFeedback(VideoActivity.this);
                    }
                });
                runLoad();
            } else {
                showProcessDialog();
                initPlayer();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                    }
                }, 70);
            }
        } else {
            playView.refactorGPUResource();
        }
        // Paired with the release in onPause.
        wakeLock.acquire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case STICKER_CUTOUT_PICK_IMAGE: {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            Intent intent = new Intent(this, CutoutActivity.class);
                            intent.putExtra("uri", selectedImage.toString());
                            // 4097 is the request code for the cutout screen. Its result arrives
                            // with RESULT_CUTOUT as the result code rather than RESULT_OK, which
                            // is why the cutout branch below is separate.
                            startActivityForResult(intent, 4097);
                        } else {
                            Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                default: {
                    break;
                }
            }
        } else if (resultCode == CutoutActivity.RESULT_CUTOUT) {
            // Acts only while the picker is still open. The first entry of StickerSwap.resList
            // becomes the sticker. The picker closes before the editor opens, and the long-press
            // hint is shown once.
            if (stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();
                if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
                    VideoSticker videoSticker = addVideoSticker(StickerSwap.resList.get(0));
                    delStickerSeletView();
                    if (videoSticker != null) {
                        addEditStickerView(videoSticker);
                    }
                    showLongTouchWarn(LONG_TOUCH_STICKER_KEY, LONG_TOUCH_STICKER_CODE);
                }
            }
        }

        if (AUDIO == requestCode && data != null) {
            MusicRes res = data.getParcelableExtra("AUDIO_RES");
            addMusic(res);
        }

    }

    /**
     * Shows the hint overlay only when the int stored under key in the Tag preferences differs
     * from code. It stores code before showing, so the hint appears once. Tapping the overlay
     * removes it.
     */
    private void showLongTouchWarn(String key, int code) {
        if (PreferencesUtil.getInt(this, "Tag", key) != code) {
            PreferencesUtil.save(this, "Tag", key, code);
            longTouchWarnView = new StickerLongTouchWarnView(this);
            rootLayout.addView(longTouchWarnView);

            longTouchWarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delLongTouchWarn();
                }
            });
        }
    }

    /**
     * Removes and releases the overlay if it is present, then drops the reference.
     */
    private void delLongTouchWarn() {
        if (longTouchWarnView != null) {
            rootLayout.removeView(longTouchWarnView);
            longTouchWarnView.release();
            longTouchWarnView = null;
        }
    }


    /**
     * Loads on a new thread: it gets the sticker menu manager instance, creates a fresh project
     * and fills it through loadVideo. It then posts initPlayer and the dialog dismissal to the
     * main thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                StickerMenuManager.getInstance(RightVideoApplication.context);
                videoProject = new VideoProject();
                loadVideo();
                // loadVideo may finish the activity without adding a part; in that case nothing is
                // posted. onDestroy may have released and nulled the project meanwhile, so it is
                // read once and checked before use.
                VideoProject project = videoProject;
                if (project == null) return;
                // The time format is updated even when no part was added; only a project with
                // parts reaches the player.
                project.updateTimeFormat();
                if (project.getVideoPartSize() == 0) return;


                handler.post(new Runnable() {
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
                });
            }
        }.start();
    }

    /**
     * Builds this screen's single video part from the trim screen's first part, limited to the
     * trim bounds and keeping flip, mirror and rotation. It finishes the activity when the trim
     * project is missing or empty, and runs on the runLoad thread.
     */
    private void loadVideo() {
        if (TrimVideoActivity.videoProject == null) {
            finish();
            return;
        }

        if (TrimVideoActivity.videoProject.getVideoPartSize() < 1) {
            finish();
            return;
        }
        VideoPart videoPart = TrimVideoActivity.videoProject.getVideoPart(0);
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        // Read once: onDestroy may null the static meanwhile.
        VideoProject project = videoProject;
        VideoSource videoSource = videoPart.getVideoSource();

        // Times map to frames by rounding time divided by frame wait time: start 2000 and end
        // 12000 with a wait time of 40 give frames 50 and 300. The end is capped at length minus
        // 2, so a 300-frame source ends at frame 298.
        double frameWaitTime = videoSource.getFrameWaitTime();
        int buildStartFrame = (int) Math.round(videoCutStartTime / frameWaitTime);
        int buildEndFrame = (int) Math.round(videoCutEndTime / frameWaitTime);

        if (buildEndFrame > (videoSource.getLengthInFrames() - 2))//最后两帧
            buildEndFrame = videoSource.getLengthInFrames() - 2;

        VideoPart mVideoPart = new VideoPart(videoSource, buildStartFrame, buildEndFrame);
        mVideoPart.setFlip(videoPart.isFlip());
        mVideoPart.setMirror(videoPart.isMirror());
        mVideoPart.setRotate(videoPart.getRotate());
        project.addVideoPart(mVideoPart);


    }

    /**
     * Sets isPlay, starts the player and turns the button into a pause button; pause does the
     * reverse. Swapping the icon and the listener together makes the button do the opposite of the
     * current state.
     */
    public void play() {
        isPlay = true;
        if (playView != null) playView.play();
        if (playImage != null) {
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
     * Unlike play, this uses playImage without a null check, so it relies on initWidget having run
     * first.
     */
    public void pause() {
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


    /**
     * Pauses, frees GPU resources (refactorGPUResource rebuilds them on the next resume) and
     * releases the wake lock taken in onResume.
     */
    protected void onPause() {
        super.onPause();
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }


    /**
     * Always stops and releases the player. Project resources are freed only when isReleaseRes is
     * set, which happens on the exit path; after the share path the project is kept for
     * ShareActivity.
     */
    protected void onDestroy() {
        super.onDestroy();
        playView.stop();
        playView.release();
        playView = null;
        if (!isReleaseRes) return;

        if (videoProject == null) return;
        // Collects distinct sources with indexOf before releasing them, so a source shared by
        // several parts is released only once.
        List<VideoSource> list = new ArrayList<>();
        for (VideoPart videoPart : videoProject.getVideoPartList()) {
            if (list.indexOf(videoPart.getVideoSource()) < 0) {
                list.add(videoPart.getVideoSource());
            }
        }
        for (VideoSource source : list) {
            source.release();

        }
        videoProject.getVideoPartList().clear();
        AudioPart audioPart;
        // Music, stickers, touch animations and frame parts are released and their lists cleared
        // in turn. In the frame list, only FramePart entries have release called.
        if (videoProject.getMusicPartSize() > 0) {
            for (AddMusicPart part : videoProject.getMusicPartList()) {
                if (part.getAudioPartList() != null && part.getAudioPartList().size() > 0) {
                    audioPart = part.getAudioPartList().get(0);
                    audioPart.getAudioSource().release();
                }
            }
            videoProject.getMusicPartList().clear();
        }
        if (videoProject.getVideoStickerList() != null) {
            if (videoProject.getVideoStickerList().size() > 0) {
                for (VideoSticker sticker : videoProject.getVideoStickerList()) {
                    sticker.release();
                }
            }
            videoProject.getVideoStickerList().clear();
        }


        if (videoProject.getTouchAnimPartList() != null) {
            if (videoProject.getTouchAnimPartList().size() > 0) {
                for (AbsTouchAnimPart part : videoProject.getTouchAnimPartList()) {
                    part.release();
                }
            }
            videoProject.getTouchAnimPartList().clear();
        }

        if (videoProject.getFramePartList() != null) {
            if (videoProject.getFramePartList().size() > 0) {
                for (PartInterface part : videoProject.getFramePartList()) {
                    if (part instanceof FramePart) {
                        ((FramePart) part).release();
                    }

                }
            }

            videoProject.getFramePartList().clear();
        }

        // Nulling the static field makes the next launch load a fresh project, and the music list
        // selection goes back to index 0.
        videoProject = null;

        MusicListAdapter.selectPos = 0;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterEffectView != null) {
                delFilterView();
            } else if (frameListView != null) {
                delFrameListView();
            } else if (touchAnimListView != null) {
                delTouchAnimListView();
            } else if (musicView != null) {
                delMusicBar();
            } else if (stickerSelectView != null) {
                delStickerSeletView();
            } else if (editStickerView != null) {
                delEditStickerView();
            } else {
                isReleaseRes = true;
                dialogCancel();
            }
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    public VideoPlayView getPlayView() {
        return playView;
    }

    /**
     * Confirming finishes the activity with RESULT_CANCELED and opens GalleryVideoActivity;
     * cancelling only closes the dialog.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, RightVideoApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                Intent intent = new Intent(VideoActivity.this, GalleryVideoActivity.class);
                startActivity(intent);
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


    /**
     * Opens an email chooser with a prefilled recipient and subject. Any Throwable is printed and
     * otherwise ignored.
     */
    private void toMailFeedback(Activity activity) {
        try {
            String[] TO = {"feedback@mail.example"};
            String[] CC = {};
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from magovideo ");

            emailIntent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
