/*
 * Holds helpers other tests reuse. `await` polls a condition while advancing the main looper.
 * `open` prepares the fake MediaStore and a clip and starts TrimVideoActivity once its time text
 * has loaded. `next` presses done, takes the started intent and ends the screen's lifecycle. The
 * single test drags both trim handles and sets rotation, mirror, flip, canvas and background. It
 * then checks the times in the intent and the edits on the static project the editor reads.
 */
package com.jalvomex.editoreffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.BgImageManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mobi.alriro.ffplayerlib.core.VideoInfoProvider;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    /**
     * A fresh directory for each test holds the clip and is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for a condition while the screens' posts (delayed ones too) are delivered. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of a real 10 ms sleep plus 10 ms of looper time, about 30 s of each.
        // The real sleep lets work on other threads progress; idleFor releases posts whose delay
        // has come due.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, so a timeout fails here rather than
        // at some later, less telling assertion.
        assertTrue(done.getAsBoolean());
    }

    /** The trim screen on the gallery's clip, once it has loaded. */
    public static ActivityController<TrimVideoActivity> open(File dir) throws Exception {
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        GalleryVideoActivityTest.addClip(new File(dir, "clip.mp4"), 1000);
        // The trim screen's clip list is the static GalleryVideoActivity.OutVideoInfoList, so it
        // is filled from the fake store before the activity is built.
        GalleryVideoActivity.OutVideoInfoList = new VideoInfoProvider(RuntimeEnvironment.getApplication()).getList();
        ActivityController<TrimVideoActivity> controller = Robolectric.buildActivity(TrimVideoActivity.class).setup();
        final TextView time = controller.get().findViewById(R.id.time_txt);
        // Empty time text means the clip has not loaded yet.
        await(() -> time.getText().length() > 0);
        return controller;
    }

    /** Next on the trim screen: the intent it starts VideoActivity with. */
    public static Intent next(ActivityController<TrimVideoActivity> controller) {
        controller.get().findViewById(R.id.btn_cut_done).performClick();
        // The intent is read before teardown; pause, stop and destroy then end the trim screen so
        // it does not linger alongside the caller's next activity.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        return intent;
    }

    /**
     * All three events share one timestamp and y 30, and the move jumps straight to the target x,
     * so a handle is dragged in a single step.
     */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 30, 0));
    }

    @Test
    public void theWindowReachesTheEditorAndDirectionRatioAndBackgroundTheProject() throws Exception {
        ActivityController<TrimVideoActivity> controller = open(tmp.getRoot());
        TrimVideoActivity trim = controller.get();
        VideoProject project = TrimVideoActivity.videoProject;
        VideoPart part = project.getVideoPart(0);
        long length = Math.round(project.getLengthInTime());

        // The handles are placed when drawn; the start moves right by a fifth, the end left by a quarter.
        View handles = trim.findViewById(R.id.trim_video_control_view);
        // The bitmap is 320 wide, so 64 is a fifth and 80 a quarter of it; 7 and 313 are where the
        // drags begin, near each end.
        handles.draw(new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.ARGB_8888)));
        drag(handles, 7, 7 + 64);
        drag(handles, 313, 313 - 80);

        trim.findViewById(R.id.btn_trim_direction).performClick();
        trim.findViewById(R.id.btn_direction_right).performClick();
        // Turning right makes the project's scale the reciprocal of the source's; for example, a
        // source scale of 0.5 would give 2.
        assertEquals(1 / part.getVideoSource().getScale(), project.getVideoScale(), 1e-4);
        trim.findViewById(R.id.btn_direction_mirror).performClick();
        trim.findViewById(R.id.btn_direction_flip).performClick();
        trim.findViewById(R.id.btn_trim_scale).performClick();
        // The 0.8 checked below is 4 divided by 5.
        trim.findViewById(R.id.btn_canvas_45).performClick();
        // Background item 1 is white.
        trim.findViewById(R.id.btn_trim_bg).performClick();
        // Idling lets the background panel be added to secondary_menu before its list is reached
        // into; the panel's first child is the RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup backgrounds = (ViewGroup) ((ViewGroup) trim.findViewById(R.id.secondary_menu)).getChildAt(0);
        ((RecyclerView) backgrounds.getChildAt(0)).getChildAt(1).findViewById(R.id.icon_img).performClick();
        trim.findViewById(R.id.btn_secondary_menu_ok).performClick();
        // OK closes the tool layout, leaving the trim screen as it was before the menus.
        assertEquals(View.GONE, trim.findViewById(R.id.tool_layout).getVisibility());

        Intent intent = next(controller);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The start moved a fifth and the end a quarter back, so times are about length/5 and
        // 3·length/4; the tolerance of 10 absorbs rounding from pixels to time.
        assertEquals(length / 5, intent.getLongExtra(TrimVideoActivity.START_TIME_KEY, -1), 10);
        assertEquals(length * 3 / 4, intent.getLongExtra(TrimVideoActivity.END_TIME_KEY, -1), 10);
        // The same project object stays in the static field, so the editor receives these edits by
        // reference, not through the intent.
        assertSame(project, TrimVideoActivity.videoProject);
        assertEquals(90, part.getRotate());
        assertTrue(part.isMirror());
        assertTrue(part.isFlip());
        assertEquals(0.8f, project.getVideoScale(), 1e-4);
        // assertSame requires the very resource object BgImageManager holds at index 1, not an
        // equal copy.
        assertSame(BgImageManager.getInstance(trim).getRes(1), project.getBackgroundRes());
    }
}
