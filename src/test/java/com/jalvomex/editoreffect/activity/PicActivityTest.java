/*
 * Robolectric tests of the slideshow editor. Pictures go into BitmapIoCache, and the intent
 * carries only their names and durations; each test then taps through the bottom panels and checks
 * the VideoProject that saving hands to ShareActivity through its static field. Robolectric never
 * creates child screens such as the photo picker, CutoutActivity or LibraryActivity, so the tests
 * build them from the recorded intents and return their results with receiveResult. The controller
 * field links every test to the @After step.
 */
package com.jalvomex.editoreffect.activity;

import static com.jalvomex.editoreffect.activity.CropPicActivityTest.touch;
import static com.jalvomex.editoreffect.activity.TrimVideoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvomex.editoreffect.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.io.BitmapIoCache;

@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {
    /**
     * Set either by start or by the no-picture test, and leave() reads it, so every test must
     * assign it.
     */
    private ActivityController<PicActivity> controller;

    /** Leaving (Back) releases the project, which the screen otherwise keeps for a new instance. */
    @After
    public void leave() {
        controller.get().findViewById(R.id.btn_back).performClick();
        controller.destroy();
    }

    /** Opened as CropPicActivity opens it, on two cached pictures of 3 s; waits for the player. */
    private PicActivity start() throws InterruptedException {
        ArrayList<String> names = new ArrayList<>();
        // One solid picture per colour, cached under a key made from the colour's int value.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            // The editor receives only these names, so each picture must be in the cache before
            // the activity starts.
            BitmapIoCache.putJPG("picture" + color, picture);
            names.add("picture" + color);
        }
        // One duration in ms for each name, in the same order; 3000 + 3000 gives the 6000 ms
        // length the library test later expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class)
                .putIntegerArrayListExtra("partTimeList", new ArrayList<>(Arrays.asList(3000, 3000)))
                .putStringArrayListExtra("sendBmpNameList", names);
        controller = Robolectric.buildActivity(PicActivity.class, intent).setup();
        PicActivity pic = controller.get();
        // setup returns while a dialog is still showing, and waiting until the latest dialog hides
        // lets the player finish preparing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return pic;
    }

    private static RecyclerView list(View panel) {
        // Runs posted main-thread work first, so work such as filling the panel's list has
        // finished before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each bottom panel uses the same recycler_view id, so the lookup is limited to the given
        // panel.
        return panel.findViewById(R.id.recycler_view);
    }

    /** The sticker picker's shown page. */
    private static RecyclerView stickerPage(PicActivity pic, int tab) {
        ((ViewGroup) ((ViewGroup) pic.findViewById(R.id.sticker_tab_strip)).getChildAt(0)).getChildAt(tab).performClick();
        // Tabs are the children of the strip's first child. Clicking one shows its page, which
        // shownGrid then finds.
        return GalleryPicActivityTest.shownGrid(pic);
    }

    @Test
    public void effectsAndMusicAddedToTheSlideshowGoToShareOnSave() throws Exception {
        PicActivity pic = start();
        View done = pic.findViewById(R.id.btn_share);

        // A touch animation drawn on the preview.
        pic.findViewById(R.id.btn_touch).performClick();
        // Picks the animation at position 2 in the touch panel's list.
        list(pic.findViewById(R.id.bottom_fl)).getChildAt(2).performClick();
        // Down, then 300 ms of main-looper time, then Up at the same point makes one stroke, and
        // the project later counts exactly one touch animation part.
        touch(pic.findViewById(R.id.pic_play_view), MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(pic.findViewById(R.id.pic_play_view), MotionEvent.ACTION_UP, 100, 100);
        // This button closes each panel in turn, and the same view later starts the save.
        done.performClick();

        // A filter and a frame, each held for a while as the slideshow plays.
        pic.findViewById(R.id.btn_effect).performClick();
        // hold gets the play view's current part frame number to follow the span played while the
        // cell is held, which here makes one filter part.
        VideoActivityTest.hold(list(pic.findViewById(R.id.bottom_fl)).getChildAt(1), pic.getPlayView()::getNowPartFrameNumber);
        done.performClick();
        pic.findViewById(R.id.btn_frame).performClick();
        VideoActivityTest.hold(list(pic.findViewById(R.id.bottom_fl)).getChildAt(3), pic.getPlayView()::getNowPartFrameNumber);
        done.performClick();

        // A bundled track.
        pic.findViewById(R.id.btn_music).performClick();
        // Position 2 in the music panel is a bundled track, which the final check expects to be
        // named June bug.
        list(pic.findViewById(R.id.bottom_fl)).getChildAt(2).performClick();
        // Lets work the track posted to the main looper run before the panel is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        done.performClick();

        // A sticker, placed with its editor; then the picker opened and closed without one.
        pic.findViewById(R.id.btn_sticker).performClick();
        // The first sticker on the page of tab 3 is placed with its editor, and done closes that.
        stickerPage(pic, 3).getChildAt(0).performClick();
        done.performClick();
        // Opening the picker and leaving at once must not add a second sticker; the project later
        // holds exactly one.
        pic.findViewById(R.id.btn_sticker).performClick();
        done.performClick();

        // txt_save shows once there are edits, and the next done click opens the quality dialog
        // instead of a panel.
        assertEquals(View.VISIBLE, pic.findViewById(R.id.txt_save).getVisibility());
        done.performClick();
        // Choosing 720p starts ShareActivity, and share_key 1 marks the picture editor as the
        // screen that sent the project.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_720p).performClick();
        Intent share = shadowOf(pic).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("share_key", 0));
        VideoProject project = ShareActivity.videoProject;
        // Two picture parts, one for each cached picture, and one of each effect added above.
        assertEquals(2, project.getPicPartSize());
        assertEquals(1, project.getTouchAnimPartList().size());
        assertEquals(1, project.getFilterPartSize());
        assertEquals(1, project.getFramePartSize());
        assertEquals(1, project.getVideoStickerList().size());
        assertEquals("June bug", project.getMusicPartList().get(0).getMusicRes().getMusicName());
        // The editor stays open behind the share screen.
        assertFalse(pic.isFinishing());
    }

    @Test
    public void stickerCutOutOfAPickedPhotoAndTrackFromTheLibraryAreAdded() throws Exception {
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        // A green photo in MediaStore, whose Uri is returned below as the system picker's result.
        Uri photo = GalleryPicActivityTest.addPhoto("DCIM", "photo", Color.GREEN, 200000, 1);
        File walk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp3");
        // Copied from the app's assets so the library row points at a file that exists.
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("music/fingers.mp3"), walk.toPath());
        // At 15000 ms with is_music 1, this is the only listed track, so it sits at position 0.
        LibraryActivityTest.addTrack("Walk", walk.getPath(), 15000, 1);
        PicActivity pic = start();

        // DIY tab "+": the system picker, then CutoutActivity on the picked photo.
        pic.findViewById(R.id.btn_sticker).performClick();
        // On the DIY page the first cell is the "+" item, and its FrameLayout1 child takes the
        // click.
        stickerPage(pic, 0).getChildAt(0).findViewById(R.id.FrameLayout1).performClick();
        Intent pick = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked photo as the picker's result makes the editor start CutoutActivity
        // next.
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cutoutIntent = shadowOf(pic).getNextStartedActivity();
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, cutoutIntent).setup().get();
        // Gives the cutout screen half a second of looper time to load the photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((RecyclerView) cutout.findViewById(R.id.shape_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // With the shape at adapter position 1 tapped, done finishes the cutout with a result,
        // which the next line passes to the editor by hand.
        cutout.findViewById(R.id.btn_cutout_done).performClick();
        shadowOf(pic).receiveResult(cutoutIntent, shadowOf(cutout).getResultCode(), shadowOf(cutout).getResultIntent());
        // The cut-out came back as a sticker, so img_share is shown.
        assertEquals(View.VISIBLE, pic.findViewById(R.id.img_share).getVisibility());
        pic.findViewById(R.id.btn_share).performClick();

        // My Music: LibraryActivity gets the slideshow's length and hands back the tapped track.
        pic.findViewById(R.id.btn_music).performClick();
        // Position 1 of the music panel opens the device library.
        list(pic.findViewById(R.id.bottom_fl)).getChildAt(1).performClick();
        Intent libraryIntent = shadowOf(pic).getNextStartedActivity();
        // The slideshow length: 3000 + 3000 ms from start().
        assertEquals(6000, libraryIntent.getLongExtra("video_time", 0));
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, libraryIntent).setup().get();
        // Tapping row 0 sets the library's result, which is then copied to the editor with
        // receiveResult.
        shadowOf((ListView) library.findViewById(R.id.library_list)).performItemClick(0);
        shadowOf(pic).receiveResult(libraryIntent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pic.findViewById(R.id.btn_share).performClick();

        // The first click closed the music panel; this second click on the same button opens the
        // quality dialog.
        pic.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_640p).performClick();
        VideoProject project = ShareActivity.videoProject;
        assertEquals(1, project.getVideoStickerList().size());
        assertEquals("Walk", project.getMusicPartList().get(0).getMusicRes().getMusicName());
    }

    @Test
    public void withoutPicturesTheEditorWarnsAndCloses() {
        // Built with no extras and only created, so there are no pictures to show.
        controller = Robolectric.buildActivity(PicActivity.class).create();
        PicActivity pic = controller.get();
        // onCreate warns with a toast and finishes at once.
        assertEquals(pic.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());
        assertTrue(pic.isFinishing());
    }
}
