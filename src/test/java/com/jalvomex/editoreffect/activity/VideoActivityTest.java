/*
 * Runs the editor end to end. `open` goes through Home and the trim screen, waits for its preview
 * to reach frame 6, then builds VideoActivity from the trim screen's intent. One test adds a
 * filter, frame, touch animation, sticker and music, saves at 640p and checks the project left in
 * ShareActivity's static field, which the share screen then writes to an mp4. Another brings a
 * cut-out picture and a library track back through activity results. The last checks the first
 * frame shown and the back dialog. `forgetTheProject` clears the editor's static project after
 * each test.
 */
package com.jalvomex.editoreffect.activity;

import static com.jalvomex.editoreffect.activity.CropPicActivityTest.touch;
import static com.jalvomex.editoreffect.activity.TrimVideoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.view.VideoPlayView;
import com.jalvomex.editoreffect.widgets.EditorStickerView;
import com.jalvomex.editoreffect.widgets.StickerLongTouchWarnView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open; each test tears the controller down itself when done.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity video;

    /** Home (which puts the bundled music on the device), the clip trimmed as it is after its preview's start pause (frame 6), then the editor once loaded. */
    private void open() throws Exception {
        Robolectric.setupActivity(HomeActivity.class);
        ActivityController<TrimVideoActivity> trim = TrimVideoActivityTest.open(tmp.getRoot());
        VideoPlayView trimPreview = trim.get().findViewById(R.id.video_play_view);
        // next may only run after this wait, since TrimVideoActivityTest.next destroys the trim
        // screen along with this preview.
        await(() -> trimPreview.getNowPartFrameNumber() >= 6);
        controller = Robolectric.buildActivity(VideoActivity.class, TrimVideoActivityTest.next(trim)).setup();
        video = controller.get();
        // A current part means the player is running, which the panels and the frame counters used
        // by hold need.
        await(() -> video.getPlayView().getNowPart() != null);
    }

    /** The editor keeps its project for the way back from the share screen: each test starts anew. */
    @After
    public void forgetTheProject() throws Exception {
        // The field is private and static, so it is cleared by reflection with a null instance.
        Field project = VideoActivity.class.getDeclaredField("videoProject");
        project.setAccessible(true);
        project.set(null, null);
    }

    /** The list of the panel last added to this layout. */
    private RecyclerView panelList(int layout) {
        // Idling first lets a panel just added by a click be attached; the last child is then the
        // newest panel.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panels = video.findViewById(layout);
        return panels.getChildAt(panels.getChildCount() - 1).findViewById(R.id.recycler_view);
    }

    /** Holds a list item while three frames of the preview play. */
    static void hold(View item, IntSupplier frame) throws InterruptedException {
        // The long press starts the item and the UP at 10,10 ends it three frames later, so its
        // part spans some time, checked as end after start.
        item.performLongClick();
        final int from = frame.getAsInt();
        await(() -> frame.getAsInt() >= from + 3);
        touch(item, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Save with 640p chosen: the project ShareActivity is handed. */
    private VideoProject save() {
        // Choosing 640p in the dialog hands the project to ShareActivity's static field, which is
        // read back here.
        video.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_640p).performClick();
        return ShareActivity.videoProject;
    }

    @Test
    public void filterFrameTouchStickerAndMusicGoWithTheProjectToTheShareScreen() throws Exception {
        open();
        View done = video.findViewById(R.id.btn_share);

        video.findViewById(R.id.btn_effect).performClick();
        // Item 1 of the effect list is held; it is asserted below to be VIDEO_SHAKE. Clicking
        // btn_share while a panel is open closes it, as after each step here.
        hold(panelList(R.id.bottom_fl).getChildAt(1), video.getPlayView()::getNowPartFrameNumber);
        done.performClick();
        video.findViewById(R.id.btn_frame).performClick();
        // Item 3 of the frame list is held the same way and must leave one frame part.
        hold(panelList(R.id.bottom_fl).getChildAt(3), video.getPlayView()::getNowPartFrameNumber);
        done.performClick();
        video.findViewById(R.id.btn_touch).performClick();
        // A tap at 100,10 on the preview adds a touch part, asserted below to be a RoseAnimPart.
        touch(video.getPlayView(), MotionEvent.ACTION_DOWN, 100, 10);
        touch(video.getPlayView(), MotionEvent.ACTION_UP, 100, 10);
        done.performClick();
        // The fourth tab of the sticker strip, then the first cell of its grid, adds the one
        // sticker the project must hold.
        video.findViewById(R.id.btn_sticker).performClick();
        ((ViewGroup) ((ViewGroup) video.findViewById(R.id.sticker_tab_strip)).getChildAt(0)).getChildAt(3).performClick();
        GalleryPicActivityTest.shownGrid(video).getChildAt(0).performClick();
        done.performClick();

        // A bundled track (None, My Music, then the tracks), then the balance at a quarter: half the video's sound.
        video.findViewById(R.id.btn_music).performClick();
        // Index 3 must be the track named Fingers, as asserted below; 400 ms of looper time lets
        // the music panel settle before the balance bar is used.
        panelList(R.id.bottom_fl_2).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SeekBar balance = video.findViewById(R.id.sounds_seek_bar);
        // A quarter across the bar's track, padding excluded: for example width 400 with paddings
        // 20 and 20 gives 20 + 0.25 × 360 = 110. That leaves the video at 0.5 and the music at 1.
        float x = balance.getPaddingLeft() + 0.25f * (balance.getWidth() - balance.getPaddingLeft() - balance.getPaddingRight());
        touch(balance, MotionEvent.ACTION_DOWN, x, 10);
        touch(balance, MotionEvent.ACTION_UP, x, 10);
        done.performClick();

        VideoProject project = save();
        Intent share = shadowOf(video).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen is started with share_key 2, and the editor finishes itself.
        assertEquals(2, share.getIntExtra("share_key", 0));
        assertTrue(video.isFinishing());
        assertSame(VideoOutputSize.DPI_640, project.getOutputSize());
        assertEquals(1, project.getFilterPartSize());
        FilterPart filter = project.getFilterPart(0);
        assertEquals(GPUFilterType.VIDEO_SHAKE, filter.getFilterType());
        assertTrue(filter.getEndTime() > filter.getStartTime());
        assertEquals(1, project.getFramePartSize());
        FramePart frame = (FramePart) project.getFramePartList().get(0);
        assertTrue(frame.getEndTime() > frame.getStartTime());
        assertEquals(RoseAnimPart.class, project.getTouchAnimPartList().get(0).getClass());
        assertEquals(1, project.getVideoStickerList().size());
        assertEquals(1, project.getMusicPartSize());
        assertEquals("Fingers", project.getMusicPartList().get(0).getMusicRes().getMusicName());
        // The 0.03 tolerance absorbs rounding of the touch position to a seek bar step.
        assertEquals(0.5f, project.getVideoVolume(), 0.03);
        assertEquals(1f, project.getMusicVolume(), 0);
        // The editor is destroyed before ShareActivity is built, so only the share screen runs
        // while it saves.
        controller.pause().stop().destroy();

        // The share screen saves that project to an mp4.
        ActivityController<ShareActivity> saving = Robolectric.buildActivity(ShareActivity.class, share).setup();
        final View saved = saving.get().findViewById(R.id.share_content_layout);
        // The content layout turns visible once saving ends; the output file must then exist with
        // data.
        await(() -> saved.getVisibility() == View.VISIBLE);
        assertTrue(new File(project.getVideoOutPath()).length() > 0);
        saving.pause().stop().destroy();
    }

    @Test
    public void aCutoutStickerAndALibraryTrackAreAdded() throws Exception {
        open();
        // My own sticker: "+" picks a picture, which CutoutActivity cuts out and hands back.
        video.findViewById(R.id.btn_sticker).performClick();
        GalleryPicActivityTest.shownGrid(video).getChildAt(0).findViewById(R.id.FrameLayout1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A solid red 200 by 150 PNG, so the sticker's centre pixel can be checked for red after
        // cutting.
        Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picture = tmp.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's URI is fed back as the pick result; the editor then starts
        // CutoutActivity for a result, expected with request code 4097.
        shadowOf(video).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cut = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(4097, cut.requestCode);
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, cut.intent).setup().get();
        // Half a second of looper time lets the cutout screen load the picture and its shape list.
        // The shape at position 1 is then chosen, and done sets the result code that is passed
        // back with no data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((RecyclerView) cutout.findViewById(R.id.shape_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        cutout.findViewById(R.id.btn_cutout_done).performClick();
        shadowOf(video).receiveResult(cut.intent, shadowOf(cutout).getResultCode(), null);
        ViewGroup overlays = video.findViewById(R.id.root_layout);
        // The returned cutout puts a StickerLongTouchWarnView on top of root_layout and an
        // EditorStickerView in bottom_fl_2.
        assertTrue(overlays.getChildAt(overlays.getChildCount() - 1) instanceof StickerLongTouchWarnView);
        assertTrue(((ViewGroup) video.findViewById(R.id.bottom_fl_2)).getChildAt(0) instanceof EditorStickerView);
        // btn_share here acts as done and closes the sticker panel before the music panel opens.
        video.findViewById(R.id.btn_share).performClick();

        // My Music: LibraryActivity, given the project's length, hands back a track of the device.
        String tone = new File(tmp.getRoot(), "tone.wav").getPath();
        LibraryActivityTest.addTrack("Tone", tone, 3000, 1);
        video.findViewById(R.id.btn_music).performClick();
        // Item 1 of the music list is My Music, which must start LibraryActivity for a result with
        // the AUDIO code and a positive VIDEO_TIME.
        panelList(R.id.bottom_fl_2).getChildAt(1).performClick();
        ShadowActivity.IntentForResult my = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(VideoActivity.AUDIO, my.requestCode);
        assertTrue(my.intent.getLongExtra(VideoActivity.VIDEO_TIME, 0) > 0);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, my.intent).setup().get();
        // Clicking the first track sets the library's result code and intent, which are handed
        // back to the editor unchanged.
        shadowOf((ListView) library.findViewById(R.id.library_list)).performItemClick(0);
        shadowOf(video).receiveResult(my.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        video.findViewById(R.id.btn_share).performClick();

        VideoProject project = save();
        Bitmap sticker = project.getVideoStickerList().get(0).getStickerBmp();
        // The centre pixel staying red shows the chosen shape keeps the picture's middle.
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // The music part points at the library track's file path, not at a bundled asset.
        assertEquals(tone, project.getMusicPartList().get(0).getMusicRes().getMusicNativePath());
        controller.pause().stop().destroy();
    }

    /** On a 1080 px screen, where the thumbnail strips have grabbers of their own. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void backAsksToLeaveAndOkReturnsToTheVideoGallery() throws Exception {
        open();
        // The editor's preview starts on the clip's first frames, not where the trim preview paused: the frame shown
        // (frame i is grey 10 i + 20) is not ahead of the player's.
        GPUImageRenderer preview = ((OESPlayView) video.findViewById(R.id.oes_play_view)).mGPUImage.getRenderer();
        await(() -> preview.getImage() != null);
        // Grey pixels have equal channels, so green gives the level. By the 10 i + 20 rule, at
        // frame 3 the bound 55 allows frame 3's 50 but rejects frame 6's 80; the extra 5 covers
        // rounding.
        int grey = Color.green(preview.getImage().getPixel(0, 0)), frame = video.getPlayView().getNowPartFrameNumber();
        assertTrue("grey " + grey + " at frame " + frame, grey <= 10 * frame + 25);
        // Back shows the exit dialog; its OK must finish with RESULT_CANCELED and start
        // GalleryVideoActivity.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        assertEquals(GalleryVideoActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
