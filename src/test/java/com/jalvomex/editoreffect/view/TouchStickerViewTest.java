/*
 * Drives a TouchStickerView with synthetic touches at fixed play times. It checks, through a
 * recording listener and the sticker's own queries, how taps, drags and holds change one image
 * sticker. The view is attached to an activity and shares its VideoProject with the test. Each
 * phase seeks with playTime before touching, so edits carry that time. The listener appends one
 * word per callback to calls, and comparing the whole list after each phase checks both which
 * callbacks fired and their order.
 */
package com.jalvomex.editoreffect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/** Stickers on the preview: a tap on one reopens its editor; a drag moves it; a hold records its path. */
@RunWith(RobolectricTestRunner.class)
public class TouchStickerViewTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Every event has down time and event time 0 and no meta state; only the action and the
     * position vary.
     */
    private static void touch(TouchStickerView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickerIsReopenedMovedAndRecordedByTouch() {
        VideoProject project = new VideoProject();
        TouchStickerView view = new TouchStickerView(RuntimeEnvironment.getApplication());
        // Attached, as in the editors, so that the hold delay runs.
        Robolectric.setupActivity(Activity.class).setContentView(view, new ViewGroup.LayoutParams(400, 400));
        // Idling the main looper lets the activity finish setting up the attached view before the
        // project and listener are handed to it.
        shadowOf(Looper.getMainLooper()).idle();
        view.setVideoProject(project);
        view.setListener(new TouchStickerView.TouchStickerListener() {
            public void selectSticker(VideoSticker sticker) { calls.add("select"); }
            public void onPlay() { calls.add("play"); }
            public void onPause() { calls.add("pause"); }
            public void updateStickerTime() { calls.add("time"); }
        });
        // An image sticker as the editors add it: 40 px, centred at (200, 200) from time 0 to 3000.
        TouchVideoSticker sticker = new TouchVideoSticker(RuntimeEnvironment.getApplication());
        sticker.setStickerBmp(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        sticker.setStartTime(0);
        sticker.setEndTime(3000);
        // The placement is given three ways, all at (200, 200): a show state whose matrix only
        // translates there, a separate copy of that matrix as the original matrix, and a touch
        // point at time 0.
        StickerShowState state = new StickerShowState();
        state.matrix = new Matrix();
        state.matrix.postTranslate(200, 200);
        sticker.setOriMatrix(new Matrix(state.matrix));
        sticker.addStickerLocat(state);
        sticker.addTouchPoint(200, 200, 0);
        view.addVideoSticker(sticker);
        assertEquals(sticker, project.getVideoStickerList().get(0));
        // Seeking to 1000 puts the play time inside the sticker's 0 to 3000 span, so touches at
        // its centre land on it.
        view.playTime(1000);

        // Without its border (editor closed) a tap only asks for the editor.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        assertEquals("[select]", calls.toString());
        touch(view, MotionEvent.ACTION_UP, 200, 200);

        // In the editor, a drag moves it from the current time on.
        sticker.setShowBorder(true);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250, 200);
        touch(view, MotionEvent.ACTION_UP, 250, 200);
        // After the 50 px drag the 40 px sticker is centred at 250 and spans x 230 to 270 at time
        // 2000, so 265 is inside and 190 is outside. The span still ends at 3000, and the listener
        // is not called again.
        assertTrue(sticker.contains(265, 200, 2000));
        assertFalse(sticker.contains(190, 200, 2000));
        assertEquals(3000, sticker.getEndTime());
        assertEquals("[select]", calls.toString());

        // A hold asks to play; the sticker follows the finger and lasts until it lifts.
        touch(view, MotionEvent.ACTION_DOWN, 250, 200);
        // Idling the looper for a second lets the view's delayed hold handling run; only then does
        // play appear in calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[select, play]", calls.toString());
        view.playTime(1500);
        touch(view, MotionEvent.ACTION_MOVE, 300, 200);
        // Seeking to 3400 before lifting lets the held sticker run past its old 3000 end.
        view.playTime(3400);
        touch(view, MotionEvent.ACTION_UP, 300, 200);
        view.playTime(3450);
        // The lift reports pause and then time, in that order, after the earlier select and play.
        assertEquals("[select, play, pause, time]", calls.toString());
        // The end becomes 3500, later than both the lift at 3400 and the seek to 3450. The
        // recorded path keeps (300, 200) at 3400 and the dragged position (250, 200) at 1000.
        assertEquals(3500, sticker.getEndTime());
        assertTrue(sticker.contains(300, 200, 3400));
        assertTrue(sticker.contains(250, 200, 1000));
    }
}
