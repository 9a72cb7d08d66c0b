/*
 * Drives the photo editor's bottom panels against a real PicPlayView that plays a one-photo
 * slideshow. The listener bodies copy the activity's, so each test checks what ends up in the
 * shared VideoProject. openEditor builds the project and view and installs a listener that copies
 * every reported play time into playNowTime. playUntil then pumps the main looper until playback
 * reaches a target time. Panel listeners read playNowTime and isPlay as the activity reads its own
 * state, play and pause keep isPlay in step with the view, and closeEditor stops the view after
 * each test.
 */
package com.jalvomex.editoreffect.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.FilterItemMananger;
import com.jalvomex.editoreffect.resources.FrameItemMananger;
import com.jalvomex.editoreffect.resources.GifFrameRes;
import com.jalvomex.editoreffect.resources.TouchAnimManager;
import com.jalvomex.editoreffect.resources.TouchAnimRes;
import com.jalvomex.editoreffect.view.PicPlayView;
import com.jalvomex.editoreffect.widgets.adapters.OnClickResListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListenerProxy;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * The photo editor's panels driven as PicActivity drives them: the same calls on a playing
 * PicPlayView, with the listener bodies of the activity (less its analytics and top bar).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    private FragmentActivity activity;
    private FrameLayout bottomLayout;
    private VideoProject videoProject;
    private PicPlayView playView;
    /**
     * Last time the player reported. Only the listener installed in openEditor writes it; panel
     * listeners and playUntil read it.
     */
    private long playNowTime;
    /**
     * Changed only through play and pause, so it tracks what was last asked of the view; the hold
     * listeners call play when it is false.
     */
    private boolean isPlay = true;

    /**
     * Measures and lays out at exactly 400 by 400. openEditor runs it both before and after
     * setVideoProject, so the view has a size when the project is attached and is laid out again
     * afterwards.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    /** Lets the player run until it has reported the time. */
    private void playUntil(long time) throws InterruptedException {
        // Polls every 5 ms and idles the main looper on each pass, so posted play-time callbacks
        // reach playNowTime. It gives up after 10 s of wall time, and the assertion then fails
        // instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (playNowTime < time && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(playNowTime >= time);
    }

    private static void touch(View view, int action) {
        // Every event is at (200, 200), the centre of a 400 by 400 view, with down time 0 and the
        // current uptime as event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 200, 200, 0));
    }

    private void play() {
        isPlay = true;
        playView.play();
    }

    private void pause() {
        isPlay = false;
        playView.pause();
    }

    @Before
    public void openEditor() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        bottomLayout = new FrameLayout(activity);
        activity.setContentView(bottomLayout);
        videoProject = new VideoProject();
        // A single 40 by 40 photo lasting 10000 ms gives a slideshow long enough for every hold.
        // The frame wait time of 50 is also the divisor that turns seek times into preview frame
        // numbers in the sticker editor.
        videoProject.addPicPart(new PicPart(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 10000));
        videoProject.setSlideshow(true);
        videoProject.setFrameWaitTime(50);
        videoProject.setVideoScale(videoProject.getPicPart(0).getPicScale());
        playView = new PicPlayView(activity);
        layout(playView);
        playView.setVideoProject(videoProject);
        layout(playView);
        // The listener only records the time; everything the panels do depends on playNowTime.
        playView.setVideoPlayListener(new VideoPlayListenerProxy() {
            @Override
            public void playTime(long playTime, String pts_str) {
                playNowTime = playTime;
            }
        });
    }

    @After
    public void closeEditor() {
        // Stopping the player keeps playback from running on into the next test.
        playView.stop();
    }

    @Test
    public void holdingAFilterItemAddsAFilterPartOverTheHeldTime() throws InterruptedException {
        final FilterEffectBar filterEffectView = new FilterEffectBar(activity);
        final FilterItemMananger itemManager = FilterItemMananger.getInstance(activity);
        // held[0] is the start chosen on long click and held[1] the end chosen on release; the
        // created part is compared against both.
        final long[] held = new long[2];
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            private GPUFilterType type;
            private boolean doLongClick = false;

            @Override
            public void itemLongClick(int pos) {
                FilterRes filterRes = (FilterRes) itemManager.getRes(pos);
                type = filterRes.getGpuFilterType();
                // A long click is ignored when less than 100 ms of the project remain. For
                // example, at 9950 of 10000 no part is made, and itemUp does nothing because
                // doLongClick stays false.
                if (videoProject.getLengthInTime() - playNowTime >= 100) {
                    doLongClick = true;
                    filterEffectView.setScrollEnabled(false);
                    if (!isPlay) play();
                    // Times under 100 snap to 0, so a hold begun at 60 starts at 0.
                    held[0] = playNowTime < 100 ? 0 : playNowTime;
                    // The part opens with an end of Long.MAX_VALUE until the release sets the real
                    // end.
                    playView.createFilterPart(type, held[0], Long.MAX_VALUE);
                }
            }

            @Override
            public void itemUp() {
                if (doLongClick) {
                    // Within 100 ms of the end the part runs to the full length. For example, a
                    // release at 9920 of 10000 ends it at 10000, and otherwise it ends at the
                    // current time.
                    held[1] = videoProject.getLengthInTime() - playNowTime < 100 ? videoProject.getLengthInTime() : playNowTime;
                    filterEffectView.setScrollEnabled(true);
                    FilterPart filterPart = playView.getNowFilterPart();
                    if (filterPart != null) filterPart.setEndTime(held[1]);
                    // Once the end is set, the part goes back to the view. Playback pauses and the
                    // handler type returns to MAGOVIDEO_NONE, as on release in the activity.
                    playView.changeFilterPart(filterPart);
                    doLongClick = false;
                    pause();
                    playView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the shake filter.
        View shakeItem = ((RecyclerView) filterEffectView.findViewById(R.id.recycler_view)).getChildAt(1);

        // Waiting past 500 ms keeps held[0] from snapping to 0. The hold then lasts at least 600
        // ms of play time, and a CANCEL on the item must reach itemUp just as a lift would.
        playUntil(500);
        shakeItem.performLongClick();
        playUntil(held[0] + 600);
        touch(shakeItem, MotionEvent.ACTION_CANCEL);

        assertTrue(held[1] - held[0] >= 600);
        assertEquals(1, videoProject.getFilterPartSize());
        FilterPart part = videoProject.getFilterPart(0);
        assertEquals(GPUFilterType.VIDEO_SHAKE, part.getFilterType());
        assertEquals(held[0], part.getStartTime());
        assertEquals(held[1], part.getEndTime());
    }

    @Test
    public void holdingAFrameItemAddsItsFramePart() throws InterruptedException {
        final FrameListBar frameListView = new FrameListBar(activity);
        final FrameItemMananger frameItemManager = FrameItemMananger.getInstance(activity);
        final long[] held = new long[2];
        // Keeps the part created on long click, so the project's entry can be checked for identity
        // with it.
        final FramePart[] added = new FramePart[1];
        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
            private FramePart newPart;
            private boolean doFrameItemLongClick = false;

            @Override
            public void itemLongClick(int pos) {
                if (videoProject.getLengthInTime() - playNowTime >= 100) {
                    doFrameItemLongClick = true;
                    frameListView.setScrollEnabled(false);
                    if (!isPlay) play();
                    held[0] = playNowTime < 100 ? 0 : playNowTime;
                    WBRes res = frameItemManager.getRes(pos);
                    // A gif frame gets a part over the held time, with its end set on release. A
                    // touch animation instead gets an anim part added straight to the project;
                    // newPart is null then, so release sets no end.
                    if (res instanceof GifFrameRes) {
                        newPart = playView.createFramePart((GifFrameRes) res, held[0], Long.MAX_VALUE);
                        added[0] = newPart;
                    } else if (res instanceof TouchAnimRes) {
                        newPart = null;
                        AbsTouchAnimPart newAnimPart = playView.startFrameAnim(((TouchAnimRes) res).getaClass());
                        videoProject.addFramePart(newAnimPart);
                    }
                }
            }

            @Override
            public void itemUp() {
                if (doFrameItemLongClick) {
                    held[1] = videoProject.getLengthInTime() - playNowTime < 100 ? videoProject.getLengthInTime() : playNowTime;
                    frameListView.setScrollEnabled(true);
                    if (newPart != null) newPart.setEndTime(held[1]);
                    doFrameItemLongClick = false;
                    pause();
                }
            }
        });
        bottomLayout.addView(frameListView);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 3 is the webp heart frame.
        View heartItem = ((RecyclerView) frameListView.findViewById(R.id.recycler_view)).getChildAt(3);

        // The heart item is a GifFrameRes, so the branch that fills added[0] is the one exercised
        // here.
        playUntil(300);
        heartItem.performLongClick();
        playUntil(held[0] + 400);
        touch(heartItem, MotionEvent.ACTION_UP);

        assertEquals(1, videoProject.getFramePartSize());
        FramePart part = (FramePart) videoProject.getFramePartList().get(0);
        assertSame(added[0], part);
        assertEquals(held[0], part.getStartTime());
        assertEquals(held[1], part.getEndTime());
        assertTrue(held[1] - held[0] >= 400);
    }

    @Test
    public void pickedTouchAnimationIsAddedWhereThePreviewIsTouched() throws InterruptedException {
        TouchAnimListView touchAnimListView = new TouchAnimListView(activity);
        touchAnimListView.setClickListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                // The picked class becomes the view's touch animation and playback pauses, so the
                // time holds still for the touch that follows.
                playView.setTouchAnim(((TouchAnimRes) res).getaClass());
                pause();
            }
        });
        bottomLayout.addView(touchAnimListView);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = touchAnimListView.findViewById(R.id.recycler_view);
        // Before any pick, item 0 is shown selected.
        assertTrue(list.getChildAt(0).isSelected());
        playUntil(300);
        list.getChildAt(2).performClick();
        TouchAnimRes carrot = (TouchAnimRes) TouchAnimManager.getInstance(activity).getRes(2);

        // Read just before the touch; the new part must start at exactly this time.
        long touchedAt = playNowTime;
        touch(playView, MotionEvent.ACTION_DOWN);
        touch(playView, MotionEvent.ACTION_UP);

        assertEquals(1, videoProject.getTouchAnimPartList().size());
        AbsTouchAnimPart part = videoProject.getTouchAnimPartList().get(0);
        // The part's class is the picked class itself, not merely a subtype.
        assertSame(carrot.getaClass(), part.getClass());
        assertEquals(touchedAt, part.getStartTime());
    }

    @Test
    public void tappedStickerIsAddedAtTheCurrentTimeAndItsEditorCancelRemovesIt() throws InterruptedException {
        final StickerSelectView stickerSelectView = new StickerSelectView(activity);
        // Holds the editor that is built inside the click callback, so its cancel button can be
        // reached afterwards.
        final EditorStickerView[] editor = new EditorStickerView[1];
        bottomLayout.addView(stickerSelectView);
        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                VideoSticker videoSticker = addVideoSticker((VideoStickerRes) res);
                // The selection panel is removed and disposed before the editor takes the bottom
                // area, so only one view sits there.
                bottomLayout.removeAllViews();
                stickerSelectView.dispose();
                editor[0] = new EditorStickerView(activity);
                editor[0].setData(videoSticker, videoProject, null, playNowTime);
                editor[0].setListener(new EditorStickerView.EditTouchStickerListener() {
                    @Override
                    public void onPlaySeek(long startTime) {
                        // Seek times become preview frame numbers by dividing by the frame wait
                        // time. For example, 850 ms at 50 ms a frame is frame 17.
                        playView.setPreviewFrameNumber((int) (startTime / videoProject.getFrameWaitTime()));
                        pause();
                    }

                    @Override
                    public void cancelAddSticker(VideoSticker videoSticker) {
                        // Cancel removes the sticker from the view and the project, empties the
                        // bottom area, releases the editor and redraws the preview.
                        playView.delVideoSticker(videoSticker);
                        bottomLayout.removeAllViews();
                        editor[0].release();
                        playView.invalidate();
                    }
                });
                bottomLayout.addView(editor[0]);
            }

            @Override
            public void onItemDelBtnClick(int pos) {
            }

            @Override
            public void onItemAddClick() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 3 is the rainbow group.
        ((ViewGroup) ((ViewGroup) stickerSelectView.findViewById(R.id.sticker_tab_strip)).getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = null;
        // Only the page whose user-visible hint is set is kept, and its root view is taken as the
        // sticker grid.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) grid = (RecyclerView) page.getView();
        }
        playUntil(800);
        // Pausing after 800 ms fixes playNowTime, so tappedAt equals the time addVideoSticker
        // reads.
        pause();
        long tappedAt = playNowTime;
        grid.getChildAt(0).performClick();

        assertEquals(1, videoProject.getVideoStickerList().size());
        VideoSticker sticker = videoProject.getVideoStickerList().get(0);
        assertEquals(tappedAt, sticker.getStartTime());
        // With 10000 ms in total and about 800 played, the 3000 cap applies, so the end is
        // tappedAt + 3000.
        assertEquals(tappedAt + 3000, sticker.getEndTime());
        assertSame(editor[0], bottomLayout.getChildAt(0));
        assertTrue(sticker.isShowBorder());

        editor[0].findViewById(R.id.btn_sticker_cancel).performClick();
        assertEquals(0, videoProject.getVideoStickerList().size());
        assertEquals(0, bottomLayout.getChildCount());
    }

    /** PicActivity.addVideoSticker for an image sticker. */
    private VideoSticker addVideoSticker(VideoStickerRes videoStickerRes) {
        long nowTime = playNowTime;
        TouchVideoSticker videoSticker = new TouchVideoSticker(activity);
        videoSticker.setShowBorder(true);
        // The sticker lasts 3000 ms or whatever remains, whichever is shorter. For example, at
        // 8500 of 10000 it gets 1500 and ends at 10000.
        long time = Math.min(3000, videoProject.getLengthInTime() - nowTime);
        videoSticker.setStartTime(nowTime);
        videoSticker.setEndTime(nowTime + time);
        Bitmap bitmap = videoStickerRes.getLocalImageBitmap();
        videoSticker.setStickerBmp(bitmap);
        int playViewWidth = (int) playView.getShowWidth();
        int playViewHeight = (int) playView.getShowHeight();
        videoSticker.setCanvasWidth(playViewWidth);
        videoSticker.setCanvasHeight(playViewHeight);
        // The scale maps the bitmap's width to the resource's show width. For example, a 200 px
        // bitmap shown at 100 is scaled by 0.5.
        float stickerScale = videoStickerRes.getShowWidth() / (float) bitmap.getWidth();
        StickerShowState stickerShowState = new StickerShowState();
        stickerShowState.first = true;
        stickerShowState.startTime = nowTime;
        Matrix matrix = new Matrix();
        // Scaling comes before translating, so the sticker is scaled about the origin and then
        // placed at the centre of the shown picture. The opposite order would scale the centre
        // offset too.
        matrix.postScale(stickerScale, stickerScale);
        matrix.postTranslate(playViewWidth / 2f, playViewHeight / 2f);
        // The first touch point is that same centre at the current time, matching the show state's
        // start time.
        videoSticker.addTouchPoint(playViewWidth / 2f, playViewHeight / 2f, playNowTime);
        stickerShowState.matrix = matrix;
        // The original matrix is a new Matrix built from the placement, so it is a separate object
        // from the show state's matrix.
        videoSticker.setOriMatrix(new Matrix(matrix));
        videoSticker.addStickerLocat(stickerShowState);
        playView.addVideoSticker(videoSticker);
        return videoSticker;
    }
}
