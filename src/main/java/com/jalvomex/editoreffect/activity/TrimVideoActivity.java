/*
 * Lets the user choose a time window of up to two minutes in the first selected gallery video,
 * preview it, and change its rotation, mirroring, canvas ratio and background before passing the
 * window to VideoActivity. On the first resume a background thread builds the static videoProject
 * from GalleryVideoActivity's selection. initPlayer and iniView then run on the main thread to
 * attach the project to the play view, size the thumbnail strip and install the trim listeners.
 * Handle moves and strip scrolls feed changePreviewFrame, which shifts videoTrimStart/videoTrimEnd
 * and seeks the preview; the play listener loops playback inside that window. onDestroy releases
 * the project's sources unless the done button handed the project on.
 */
package com.jalvomex.editoreffect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.view.VideoPlayView;
import com.jalvomex.editoreffect.widgets.CropPicBgBottomView;
import com.jalvomex.editoreffect.widgets.CropPicScaleBottomView;
import com.jalvomex.editoreffect.widgets.CropVideoDirectionBottomView;
import com.jalvomex.editoreffect.widgets.PicSeekView;
import com.jalvomex.editoreffect.widgets.PlaySeekListener;
import com.jalvomex.editoreffect.widgets.TickView;
import com.jalvomex.editoreffect.widgets.TrimVideoControlView;
import com.jalvomex.editoreffect.widgets.adapters.PreviewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.FFmepgCmdLine;
import mobi.alriro.ffplayerlib.core.MixtureVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.player.VideoPlayListenerProxy;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.packages.AppPackages;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TrimVideoActivity extends FragmentActivityTemplate {

    /**
     * Intent extra keys for the chosen window bounds, in the same time units as getLengthInTime;
     * the code treats these as milliseconds when it divides by 1000 to show seconds.
     */
    public static String START_TIME_KEY = "start_time_key";
    public static String END_TIME_KEY = "end_time_key";

    private TrimVideoControlView trimVideoControlView;
    private VideoPlayView playView;
    private RecyclerView recyclerView;
    private TickView tickView;
    private View okButton;
    private ImageView playImage;
    private boolean isCreate = true;
    /**
     * Static, so the project outlives this activity: when the done button clears isRelease,
     * onDestroy leaves it intact, otherwise onDestroy releases its sources and sets it to null.
     */
    public static VideoProject videoProject;
    private PreviewAdapter previewAdapter;
    /**
     * Last scroll state reported by the thumbnail list; onScrolled moves the trim window only
     * while this is not idle.
     */
    private int state;
    /**
     * Horizontal scroll of the thumbnail strip in pixels, summed from onScrolled dx;
     * changePreviewFrame divides it by the strip's shown width to get a fraction of the video.
     */
    private int nowMove;
    private Handler handler = new Handler();
    private View toolLayout;
    private FrameLayout secondaryMenu;
    private PicSeekView seekView;
    /**
     * The bound the user changed last (start or end handle); changePreviewFrame converts it to
     * frames to pick the preview frame.
     */
    private long trimTime;
    /**
     * Handle positions reported by TrimVideoControlView, relative to the visible strip and not yet
     * shifted by the scroll offset.
     */
    private long trimStart;
    private long trimEnd;
    /**
     * Absolute window in the video: each handle position plus the time that matches the current
     * strip scroll; these are what the done button sends and what playback loops within.
     */
    private long videoTrimStart;
    private long videoTrimEnd;
    TextView timeText;

    private CropPicBgBottomView bgBottomView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Frame chosen by changePreviewFrame before the lengths of any earlier parts are added to it.
     */
    private int nowFrameNumber;
    private CropVideoDirectionBottomView directionBottomView;
    private VideoPart videoPart;
    private CropPicScaleBottomView scaleBottomView;
    private SimpleDateFormat formatter;

    private List<VideoItemInfo> selectPaths;
    private boolean isPlay;

    /**
     * Cleared only by the done button, so onDestroy knows whether to release the project.
     */
    private boolean isRelease = true;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        // The selection must be filled in by GalleryVideoActivity before this screen opens; if it
        // is null, runLoad returns without building any parts.
        selectPaths = GalleryVideoActivity.OutVideoInfoList;
        timeText = ((TextView) findViewById(R.id.time_txt));
        timeText.setTypeface(RightVideoApplication.TextFont);
        TextView next_btn = ((TextView) findViewById(R.id.txt_next));
        next_btn.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            next_btn.getPaint().setFakeBoldText(true);
            next_btn.setTextSize(20);
        }
        playView = ((VideoPlayView) findViewById(R.id.video_play_view));
        recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
        tickView = ((TickView) findViewById(R.id.tick_view));
        playImage = ((ImageView) findViewById(R.id.btn_play));
        toolLayout = findViewById(R.id.tool_layout);
        okButton = findViewById(R.id.btn_secondary_menu_ok);
        secondaryMenu = ((FrameLayout) findViewById(R.id.secondary_menu));
        findViewById(R.id.btn_trim_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDirectionBottomView();
            }
        });
        findViewById(R.id.btn_trim_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScaleBottomView();
            }
        });
        findViewById(R.id.btn_trim_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBgBottomView();
            }
        });
        // OK closes the secondary menu. The background view is released, the scale view reference
        // is simply dropped, and the direction view reference is kept.
        findViewById(R.id.btn_secondary_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryMenu.removeAllViews();
                toolLayout.setVisibility(View.GONE);
                if (scaleBottomView != null) {
                    scaleBottomView = null;
                }
                if (bgBottomView != null){
                    bgBottomView.release();
                    bgBottomView = null;
                }
            }
        });
        // Swallows clicks so they don't reach views below the tool layout
        toolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setTextface(R.id.text_crop_dire);
        setTextface(R.id.text_crop_bg);
        setTextface(R.id.text_crop_scale);
        trimVideoControlView = (TrimVideoControlView) findViewById(R.id.trim_video_control_view);
        seekView = (PicSeekView) findViewById(R.id.pic_seek_view);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // Hands the window to VideoActivity and clears isRelease so that onDestroy, which follows
        // finish, keeps the static project and its open sources.
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrimVideoActivity.this, VideoActivity.class);
                intent.putExtra(START_TIME_KEY,videoTrimStart);
                intent.putExtra(END_TIME_KEY,videoTrimEnd);
                startActivity(intent);
                isRelease = false;
                finish();
            }
        });
        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The full wake lock keeps the screen on while previewing; onResume acquires it and
        // onPause releases it, so the two must stay paired.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks that arrive while the list is idle do not move the trim window,
                // and changePreviewFrame runs only once a project exists.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoProject!=null) {
                        nowMove += dx;
                        changePreviewFrame();
                    }
                }
                // Shifting the tick view's left margin by -dx keeps the time ruler aligned with
                // the thumbnails as they scroll.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                params.leftMargin -= dx;
                tickView.setLayoutParams(params);
            }
        });

        seekView.setSeekListener(new PlaySeekListener() {
            @Override
            public void onPlaySeek(long offset) {
                // Converts a seek offset inside the window into an absolute frame. For example,
                // with a 40 ms frame wait, an offset of 1000 and videoTrimStart of 2000 this gives
                // 25 + 50 = frame 75. Playback is then paused so the preview stays on that frame.
                int currentFrame = (int) (offset/videoPart.getVideoSource().getFrameWaitTime());
                int totalStart = (int) (videoTrimStart/videoPart.getVideoSource().getFrameWaitTime());
                playView.setPreviewFrameNumber(currentFrame+totalStart);
                pause();
            }

            @Override
            public void onDelButtonState(int isShow) {

            }
        });

        // Formatting a millisecond count in GMT as HH:mm:ss gives elapsed time, for example 75000
        // becomes 00:01:15; cut uses this for the ffmpeg -ss and -to values.
        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Moves the window to match the strip scroll and seeks the preview. Example: with
     * showPartWidth 1000 px, nowMove 250, a frame length of 400 and a 40 ms frame wait, second
     * becomes 100 frames and time 4000. A handle window of 0–60000 then becomes 4000–64000.
     */
    private void changePreviewFrame() {
        if (previewAdapter == null)
            return;
        //当前位置
        float currentPosition = (float) nowMove / (float) previewAdapter.getShowPartWidth();
        float second = videoPart.getFrameLength() * currentPosition;
        // Clamps to the last frame so a scroll to the very end does not seek past the part.
        if (second >= videoPart.getFrameLength()) {
            second = videoPart.getFrameLength() - 1;
        }
        long time = Math.round(second * videoPart.getVideoSource().getFrameWaitTime());
        videoTrimStart = trimStart + time;
        videoTrimEnd = trimEnd + time;

        // From here second holds a frame number: it adds the last-moved handle's frame offset,
        // then the frame lengths of every part that comes before videoPart in the project list,
        // giving a project-wide frame for setPreviewFrameNumber.
        second = second + (float) (trimTime/videoPart.getVideoSource().getFrameWaitTime());
        nowFrameNumber = (int) second;
        for (VideoPart videoPart1:videoProject.getVideoPartList()){
            if (videoPart1!=videoPart){
                second+=videoPart1.getFrameLength();
            }else {
                break;
            }
        }
        playView.setPreviewFrameNumber((int) second);
        // After a move the time display, the seek bar length and its progress restart from the new
        // window start, and playback is paused.
        trimVideoControlView.setPlayTime(Math.round(0.0f));
        seekView.setTotalTime(videoTrimEnd - videoTrimStart);
        seekView.setProgress(0);
        pause();
    }

    public void selectView(View view) {
        view.setSelected(true);
    }

    /**
     * Play and pause swap the button's icon and click listener, so the same button toggles between
     * the two.
     */
    public void play() {
        isPlay = true;
        if (playView != null) {
            playView.play();
        }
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
     * GPU resources are freed here and rebuilt by refactorGPUResource on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is forced square, with its side equal to the screen width.
        playView.getLayoutParams().width = ScreenInfoUtil.screenWidth(this);
        playView.getLayoutParams().height = ScreenInfoUtil.screenWidth(this);
        playView.setLayoutParams(playView.getLayoutParams());
        // Only the first resume loads the project, behind a progress dialog; later resumes only
        // restore the GPU resources released in onPause.
        if (isCreate) {
            isCreate = false;
            playView.setVisibility(View.VISIBLE);
            showProcessDialog();
            runLoad();
        } else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    /**
     * The bottom views' static selection state is reset before the isRelease check, so the next
     * time this screen opens it starts at the defaults even when the project is handed on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playView.stop();
        playView = null;
        CropPicBgBottomView.resetPos();
        CropPicScaleBottomView.selectedPos = 1;

        if (!isRelease){
            return;
        }

        if (videoProject == null) {
            return;
        }
        // Several parts can share one VideoSource, so the sources are first collected without
        // duplicates (indexOf uses equals) and each is released once.
        List<VideoSource> videoSourceList = new ArrayList<VideoSource>();

        for (VideoPart videoPart : videoProject.getVideoPartList()) {
            if (videoSourceList.indexOf(videoPart.getVideoSource()) < 0) {
                videoSourceList.add(videoPart.getVideoSource());
            }
        }

        for (VideoSource videoSource : videoSourceList) {
            videoSource.release();
        }

        videoProject.getVideoPartList().clear();

        // For each music part only the source of its first audio part is released before the list
        // is cleared.
        if (videoProject.getMusicPartSize() > 0) {
            for (AddMusicPart musicPart : videoProject.getMusicPartList()) {
                if (musicPart.getAudioPartList() != null && musicPart.getAudioPartList().size() > 0) {
                    musicPart.getAudioPartList().get(0).getAudioSource().release();
                }
            }
            videoProject.getMusicPartList().clear();
        }

        if (videoProject.getVideoStickerList() != null) {
            if (videoProject.getVideoStickerList().size() > 0) {
                for (VideoSticker videoSticker : videoProject.getVideoStickerList()) {
                    videoSticker.release();
                }
            }
            videoProject.getVideoStickerList().clear();
        }

        videoProject = null;
    }

    /**
     * Loads the project off the main thread. initPlayer is posted back to the main thread only
     * when at least one part was loaded, and the progress dialog is dismissed 70 ms after it.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                // A new project replaces whatever an earlier instance left in the static field.
                videoProject = new VideoProject();
                if (selectPaths == null) {
                    return;
                }
                for (VideoItemInfo selectPath : selectPaths) {
                    loadVideo(selectPath);
                }

                // onDestroy may have released and nulled the project meanwhile, so it is read
                // once and checked before use.
                VideoProject project = videoProject;
                if (project == null) {
                    return;
                }
                project.updateTimeFormat();
                if (project.getVideoPartSize() == 0) {
                    return;
                }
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
     * Runs on the loader thread and appends one part per selected item to the project, creating
     * the project first if it is null.
     */
    private VideoPart loadVideo(VideoItemInfo selectPath) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        // Read once: onDestroy may null the static while the source opens.
        VideoProject project = videoProject;
        VideoSource videoSource = null;
        // Items flagged by isReadIcon get a MixtureVideoSource; all others get a plain
        // VideoSource.
        if (selectPath.isReadIcon()) {
            videoSource = new MixtureVideoSource();
        } else {
            videoSource = new VideoSource();
        }
        // The preview grabber is used only on screens at least 1080 px wide.
        videoSource.setUsePreviewGrabber(ScreenInfoUtil.screenWidth(this) >= 1080);
        videoSource.setDataSource(selectPath.getPath());
        // The part spans frame 0 through two frames before the source's reported frame count.
        VideoPart part = new VideoPart(videoSource, 0, videoSource.getLengthInFrames() - 2);
        project.addVideoPart(part);
        return part;
    }

    /**
     * Runs on the main thread after loading. It attaches the project to the player and then hands
     * off to iniView, which needs the project and the play view to be set.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            playView.setPlayedStartPause(true);
            if (videoProject.getVideoPartSize() == 0) {
                return;
            }
            // A scale at or below zero means none has been set yet, so the first part's own aspect
            // is used.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartSize() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getScale());
            }
            BackgroundRes backgroundRes;
            // Low-end phones get a plain black background; the others get a blurred one.
            if (RightVideoApplication.isLowPhone){
                backgroundRes = new ColorBackgroundRes();
                ((ColorBackgroundRes)backgroundRes).setColor(Color.BLACK);
            }else {
                backgroundRes = new BlurBackgroundRes();
            }
            videoProject.setBackgroundRes(backgroundRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListenerProxy() {
                @Override
                public void playTime(long time, String timeText) {
                    if (playView == null)
                        return;
                    if (!playView.isPreview()) {
                        if (seekView != null){
                            long trimTime = time-videoTrimStart;
                            seekView.setProgress(trimTime);
                        }
                    }
                    trimVideoControlView.setPlayTime(time);
                    if (time >= videoTrimEnd){
                        playView.seekPlayTime(videoTrimStart);
                    }
                }

                @Override
                public void stop() {
                    if (playView == null)
                        return;
                    playView.seekPlayTime(videoTrimStart);
                }
            });
        }
        // The seek bar starts with the whole project length; changePreviewFrame later narrows it
        // to the window length.
        seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));
        iniView();
    }

    private void iniView() {
        // 动态设置播放的高度
        View v = findViewById(R.id.video_play_rl);
        // The play container is set square to match the player sized in onResume.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.height = ScreenInfoUtil.screenWidth(this);
        v.setLayoutParams(params);

        // Only the first part drives the strip, the tick ruler, the trim window and the rotation
        // buttons.
        videoPart = videoProject.getVideoPart(0);
        previewAdapter = new PreviewAdapter(this, videoPart, videoPart.getVideoSource().getPreviewsGrabber());
        tickView.setTotalTime((long) videoPart.getLengthInTime());

        // The strip gets seven thumbnails per started minute, each one-seventh of the screen wide,
        // so seven fill the screen. For example, 150000 ms gives max_count 2.5 and 7 × 3 = 21
        // thumbnails.
        double max_count = videoProject.getLengthInTime() / 60000.0;

        int thumb_width = Math.round(ScreenInfoUtil.screenWidth(this) / 7f);

        previewAdapter.setThumbWidth(thumb_width);
        setThumbCount(7 * (int) (max_count + 1.0));

        // The window starts capped at two minutes: a 90000 ms project gives 90000, and a 150000 ms
        // project gives 120000. With the start still at its initial value, the label shows the
        // window length in whole seconds, for example "90 sec".
        videoTrimEnd = videoProject.getLengthInTime() < 2 * 60000 ? videoProject.getLengthInTime() : 2 * 60000;
        trimEnd = videoTrimEnd;
        trimVideoControlView.setViewWidth(ScreenInfoUtil.screenWidth(this));
        trimVideoControlView.setTotalTime(videoTrimEnd);
        trimVideoControlView.setStartTime(0);
        trimVideoControlView.setEndTime(videoTrimEnd);
        long time = (videoTrimEnd-videoTrimStart)/1000;
        timeText.setText(time+" sec");
        // Each handle move records the bound and makes it trimTime, then recomputes the window
        // through changePreviewFrame before updating the seconds label.
        trimVideoControlView.setListener(new TrimVideoControlView.TrimControlListener() {
            @Override
            public void onChangeStart(long startTime) {
                trimStart = startTime;
                trimTime = trimStart;
                changePreviewFrame();
                long time = (videoTrimEnd-videoTrimStart)/1000;
                timeText.setText(time+" sec");
            }

            @Override
            public void onChangeEnd(long endTime) {
                trimEnd = endTime;
                trimTime = trimEnd;
                changePreviewFrame();
                long time = (videoTrimEnd-videoTrimStart)/1000;
                timeText.setText(time+" sec");
            }
        });
    }

    private void setTextface(int id) {
        ((TextView) findViewById(id)).setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * The tick ruler is set up in a posted runnable, so it runs after the current main-thread
     * work, once the adapter has been attached.
     */
    public void setThumbCount(final int count) {
        previewAdapter.setThumbCount(count);
        recyclerView.setAdapter(previewAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    private void iniTickView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        // The ruler spans the strip's shown width plus room for its overhanging text, starts at
        // the current scroll offset and uses one tick per thumbnail.
        params.width = previewAdapter.getShowPartWidth() + tickView.getTextOutWidth();
        params.leftMargin = nowMove;
        tickView.setLayoutParams(params);
        tickView.setTickWidth(previewAdapter.getThumbWidth());
        tickView.setViewWidth(previewAdapter.getShowPartWidth());
    }

    private void addScaleBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);
        secondaryMenu.addView(scaleBottomView);
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "Original" makes the canvas follow the video and takes the first part's ratio;
                // the fixed 1:1, 4:5 and 16:9 choices stop following. Each choice pauses and
                // redraws through updateVideoShowScale.
                if (v.getId() == R.id.btn_canvas_ori) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(true);
                    videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getScale());
                    playView.updateVideoShowScale();
                } else if (v.getId() == R.id.btn_canvas_11) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    videoProject.setVideoScale(1.0f);
                    playView.updateVideoShowScale();
                } else if (v.getId() == R.id.btn_canvas_45) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    videoProject.setVideoScale(4 / 5f);
                    playView.updateVideoShowScale();
                } else if (v.getId() == R.id.btn_canvas_169) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    videoProject.setVideoScale(16 / 9f);
                    playView.updateVideoShowScale();
                }
            }
        });


    }



    private void addBgBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
            @Override
            public void itemClick(WBRes res) {

                pause();
                // If every part already matches the canvas ratio, no background area would be
                // visible, so the canvas is set to 1:1. For example, a single 16:9 part on a 16/9
                // canvas becomes square. The picked item is then applied as a BackgroundRes, so
                // items from this view must be of that type.
                float showRatio = videoProject.getVideoScale();

                boolean isShowing = false;
                for (VideoPart part : videoProject.getVideoPartList()) {
                    if (showRatio != part.getVideoSource().getScale()) {
                        isShowing = true;
                        break;
                    }
                }

                if (isShowing == false) {
                    videoProject.setVideoScale(1f);
                }

                playView.changeBackground((BackgroundRes) res);

            }
        });
    }


    private void addDirectionBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        directionBottomView = new CropVideoDirectionBottomView(RightVideoApplication.context);
        secondaryMenu.addView(directionBottomView);
        directionBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_direction_left:
                        // Rotating by 90° with a single part whose canvas follows the video swaps
                        // the canvas ratio, for example 16/9 becomes 9/16.
                        videoPart.setRotate(videoPart.getRotate() - 90);
                        if (videoProject.getVideoPartSize() == 1 && videoProject.isCanvasScaleFollowVideo()) {
                            videoProject.setVideoScale(1 / videoProject.getVideoScale());
                        }
                        break;
                    case R.id.btn_direction_right:
                        videoPart.setRotate(videoPart.getRotate() + 90);
                        if (videoProject.getVideoPartSize() == 1 && videoProject.isCanvasScaleFollowVideo()) {
                            videoProject.setVideoScale(1 / videoProject.getVideoScale());
                        }
                        break;
                    // Mirror and flip toggle on each press.
                    case R.id.btn_direction_mirror:
                        videoPart.setMirror(!videoPart.isMirror());
                        break;
                    case R.id.btn_direction_flip:
                        videoPart.setFlip(!videoPart.isFlip());
                        break;
                }

                // The redraw is posted to the main thread to run after the part's transform has
                // changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playView.updateVideoShowScale();
                    }
                });
            }
        });

    }

    /**
     * Copies the window from the first part's file into tmp.mp4 inside an app-named folder on
     * external storage. The folder is created or has its files cleared first, and ffmpeg runs on a
     * background thread with stream copy, so nothing is re-encoded. After that VideoActivity is
     * opened 100 ms later.
     */
    private void cut(){
        showProcessDialog();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + AppPackages.getAppName(AppContext.context.getPackageName());
        String tmpPath = path + "/tmp";
        File tmpDir = new File(tmpPath);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }else {
            delAllFile(tmpPath);
        }
        String originName = selectPaths.get(0).getName();
        originName.substring(originName.indexOf("."),originName.length());
        trimedPath = tmpPath+"/tmp.mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] lines = new String[15];
                lines[0] = "ffmpeg";
                lines[1] = "-i";
                lines[2] = videoPart.getVideoSource().getVideoPath();
                lines[3] = "-vcodec";
                lines[4] = "copy";
                lines[5] = "-acodec";
                lines[6] = "copy";
                lines[7] = "-ss";
                // The formatter has whole-second precision, so a start of 4500 ms becomes
                // 00:00:04.
                lines[8] = formatter.format(videoTrimStart);
                lines[9] = "-to";
                lines[10] = formatter.format(videoTrimEnd);
                lines[11] = trimedPath;
                lines[12] = "-y";
                lines[13] = "-ss";
                lines[14] = "time_off";
                Log.i("MyData", "lines " + Arrays.toString(lines));
                FFmepgCmdLine.run(lines);
                Log.i("MyData","end ....");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                        Intent intent = new Intent(TrimVideoActivity.this,VideoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },100);
            }
        }).start();
    }

    /**
     * Output path of the last cut, set before the ffmpeg thread starts.
     */
    public String trimedPath;

    /**
     * 删除文件夹中的所有文件
     */
    public boolean delAllFile(String path) {
        // Deletes only the plain files directly inside the directory; subdirectories and their
        // contents are left. A missing path or one that is not a directory deletes nothing.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Joins the name with a separator unless the path already ends with one, so both "tmp"
            // and "tmp/" give the same file paths.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
        }
        return flag;
    }
}
