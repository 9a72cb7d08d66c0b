/*
 * Robolectric tests for the photo-slideshow setup screen. start() puts coloured photos into a test
 * MediaStore and opens CropPicActivity with their uris, as the gallery does. The main test drags
 * photos into a new order, deletes one and retimes one. It then picks a ratio and a background,
 * and checks both the timings and the saved pictures handed to PicActivity. The second test checks
 * that the last remaining photo cannot be deleted. Each step calls the main looper's idle so
 * queued layout and callbacks run before the next view lookup.
 */
package com.jalvomex.editoreffect.activity;

import static com.jalvomex.editoreffect.activity.TrimVideoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.alriro.lib.io.BitmapIoCache;

@RunWith(RobolectricTestRunner.class)
public class CropPicActivityTest {

    /** Opened as the gallery opens it, on photos put into MediaStore; waits for the preview. */
    private CropPicActivity start(int... colors) throws Exception {
        // Registers the test MediaStore provider from LibraryActivityTest, so the inserts in
        // addPhoto land there and the activity can resolve the uris.
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Each photo gets size 200000 and dateAdded i, so the first colour is also the oldest.
            uris.add(GalleryPicActivityTest.addPhoto("DCIM", "photo" + i, colors[i], 200000, i).toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPicActivity.class).putStringArrayListExtra("uris", uris);
        final CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, intent).setup().get();
        // The total time is filled in asynchronously; await polls until the label is no longer
        // empty.
        await(() -> total(crop).length() > 0);
        return crop;
    }

    private static String total(CropPicActivity crop) {
        return ((TextView) crop.findViewById(R.id.total_time_txt)).getText().toString();
    }

    private static String stripTime(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // callers pass only visible positions.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_time_txt)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event with down time 0, the current uptime as event time and no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void reorderedTrimmedAndRetimedPhotosGoOnToTheEditorInTheChosenRatioAndBackground() throws Exception {
        final CropPicActivity crop = start(Color.RED, Color.GREEN, Color.BLUE);
        // Three photos at 2 s each make 6 s in total.
        assertEquals("00:06.000", total(crop));

        // A long press on the first photo drags it past the second one.
        RecyclerView list = crop.findViewById(R.id.recycler_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The DOWN comes before the long click so the list's drag helper has a starting point when
        // the drag begins.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        first.findViewById(R.id.bg_icon_image).performLongClick();
        // Three moves with 20 ms of looper time between them end 1.1 item widths to the right,
        // past the second photo, so red and green swap.
        for (int step = 1; step <= 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(list, MotionEvent.ACTION_MOVE, x + first.getWidth() * 1.1f * step / 3, y);
        }
        touch(list, MotionEvent.ACTION_UP, x + first.getWidth() * 1.1f, y);
        // A full second of looper time lets the drop and settle animations finish before positions
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The blue one goes; then the first (now green) lasts 3.5 s.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_delete).performClick();
        assertEquals("00:04.000", total(crop));
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the first photo, now green, brings up the per-photo bottom bar; its first
        // child is kept for the width check below.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg_icon_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((ViewGroup) crop.findViewById(R.id.selected_bottom_bar_rl)).getChildAt(0);
        crop.findViewById(R.id.crop_selected_time_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = crop.findViewById(R.id.secondary_menu);
        View timePanel = menu.getChildAt(0);
        SeekBar slider = crop.findViewById(R.id.time_adjust_seek_bar);
        // Progress 35 takes effect as 3.5 s, as the totals below show: 3.5 s plus 2.0 s is 5.5 s.
        slider.setProgress(35);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly, as a
        // finger lift would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        crop.findViewById(R.id.btn_crop_time_ok).performClick();
        assertEquals("00:05.500", total(crop));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03.500 00:02.000", stripTime(list, 0) + " " + stripTime(list, 1));
        crop.findViewById(R.id.crop_selected_ok_btn).performClick();

        // 4:5 over the pink background; the per-photo bar, the duration and the ratio panels span the width.
        crop.findViewById(R.id.crop_scale_bottom_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The per-photo bar, the duration panel and the ratio panel now at the menu's first
        // position must all match the menu's width.
        for (View panel : new View[]{bar, timePanel, menu.getChildAt(0)}) {
            assertEquals(menu.getWidth(), panel.getWidth());
        }
        // The 4:5 canvas is checked below as a width/height ratio of 0.8.
        crop.findViewById(R.id.btn_canvas_45).performClick();
        crop.findViewById(R.id.btn_crop_bg_ok).performClick();
        crop.findViewById(R.id.crop_scale_bg_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) menu.getChildAt(0);
        RecyclerView backgrounds = (RecyclerView) panel.getChildAt(0);
        // Position 3 of the background list is the pink one, whose colour is checked at the
        // picture corners below.
        backgrounds.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.icon_img).performClick();
        crop.findViewById(R.id.btn_crop_bg_ok).performClick();

        crop.findViewById(R.id.btn_cut_done).performClick();
        // Saving the pictures finishes the activity asynchronously, so await waits for isFinishing
        // before reading the started intent.
        await(() -> crop.isFinishing());
        Intent pic = shadowOf(crop).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
        // Durations are in milliseconds, in strip order: green 3500, then red 2000.
        assertEquals(Arrays.asList(3500, 2000), pic.getIntegerArrayListExtra("partTimeList"));
        ArrayList<String> names = pic.getStringArrayListExtra("sendBmpNameList");
        assertEquals(2, names.size());
        // The expected centres follow the swapped order, green then red.
        int[] photoColors = {Color.GREEN, Color.RED};
        for (int i = 0; i < 2; i++) {
            Bitmap picture = BitmapIoCache.getBitmap(names.get(i));
            assertEquals(0.8f, picture.getWidth() / (float) picture.getHeight(), 0.01f);
            assertColor(photoColors[i], picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
            // A 3:2 photo fitted into a 4:5 picture leaves the top-left corner uncovered, so pixel
            // (2, 2) shows the chosen background.
            assertColor(0xFFFFC1E3, picture.getPixel(2, 2));
        }
    }

    private static void assertColor(int expected, int actual) {
        // A tolerance of 12 per channel absorbs JPEG and scaling error; the actual colour in hex
        // is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void theLastPhotoIsNotDeleted() throws Exception {
        // With one photo, delete is refused.
        CropPicActivity crop = start(Color.RED);
        RecyclerView list = crop.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).performClick();

        // The refusal is shown as a toast, and the project still holds one photo part.
        assertEquals(crop.getString(R.string.del_pic_part_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CropPicActivity.videoProject.getPicPartSize());
        // The adapter keeps two items, one more than the photo parts it shows.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
