/*
 * Drives the setup, trim, gallery and share widgets one at a time with real clicks, touches and
 * layouts, and checks what their listeners receive or what they draw. Shared helpers do the
 * plumbing: layout forces an exact size so lists create their children, and touch builds events
 * stamped with the current uptime. pixelAt renders a view into a bitmap to read one colour, and
 * clickAll collects the ids that reach a panel's click listener. Static selection state in
 * CropPicScaleBottomView and CropPicBgBottomView is set at the start of the tests that read it,
 * because it outlives each test.
 */
package com.jalvomex.editoreffect.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.BgImageManager;
import com.jalvomex.editoreffect.utils.SampleAsyncMultiBitmapCrop;
import com.jalvomex.editoreffect.widgets.adapters.CropPicSelectedListAdapter;
import com.jalvomex.editoreffect.widgets.adapters.GallerySelectedListAdapter;
import com.jalvomex.editoreffect.widgets.adapters.PreviewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorderTest;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapsCrop;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/** The slideshow setup, trim, gallery and share widgets, each driven as its screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class SetupWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** CropPicActivity and TrimVideoActivity switch on the id of the button that reached their listener. */
    @Test
    public void perPhotoAndDirectionPanelsReportEachButtonsId() {
        int[] photoIds = {R.id.crop_selected_time_btn, R.id.crop_selected_mirror_btn, R.id.crop_selected_filp_btn,
                R.id.crop_selected_rotate_btn, R.id.crop_selected_copy_btn, R.id.crop_selected_ok_btn};
        // clickAll returns ids in the order the listener saw them. Equality with the input
        // therefore checks that each button reports its own id once and that nothing else fires.
        assertArrayEquals(photoIds, clickAll(new SinglePhotoEditView(context), photoIds));
        int[] directionIds = {R.id.btn_direction_left, R.id.btn_direction_right, R.id.btn_direction_mirror,
                R.id.btn_direction_flip};
        assertArrayEquals(directionIds, clickAll(new CropVideoDirectionBottomView(context), directionIds));
    }

    /** Trim resets the highlight to 1 (Original); a choice reaches the listener and stays highlighted on reopening. */
    @Test
    public void scalePanelReportsTheChoiceAndHighlightsIt() {
        // selectedPos is static, so setting it to 1 first makes the btn_canvas_ori button the one
        // a new panel highlights.
        CropPicScaleBottomView.selectedPos = 1;
        CropPicScaleBottomView panel = new CropPicScaleBottomView(context);
        assertTrue(panel.findViewById(R.id.btn_canvas_ori).isSelected());
        int[] ids = {R.id.btn_canvas_45};
        assertArrayEquals(ids, clickAll(panel, ids));
        // The click sets the static position to 3, and a panel built afterwards reads it to
        // highlight btn_canvas_45.
        assertEquals(3, CropPicScaleBottomView.selectedPos);
        assertFalse(panel.findViewById(R.id.btn_canvas_ori).isSelected());
        assertTrue(new CropPicScaleBottomView(context).findViewById(R.id.btn_canvas_45).isSelected());
    }

    /** Both setup screens: the default blur background (item 0) starts marked; a tap hands the tapped background to the listener and moves the mark. */
    @Test
    public void backgroundPanelHandsTheTappedBackgroundToTheListener() {
        // resetPos clears any mark left by earlier tests, so item 0 starts marked.
        CropPicBgBottomView.resetPos();
        CropPicBgBottomView panel = new CropPicBgBottomView(context);
        final List<WBRes> picked = new ArrayList<>();
        panel.setOnItemClickListener(picked::add);
        // A 1000 by 300 layout lets the list create at least children 0 to 5 for the taps below.
        layout(panel, 1000, 300);
        RecyclerView list = (RecyclerView) panel.getChildAt(0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mask_img).getVisibility());
        // Item 1 yields a colour background and item 5 an image background, and picked receives
        // them in tap order.
        list.getChildAt(1).findViewById(R.id.icon_img).performClick();
        list.getChildAt(5).findViewById(R.id.icon_img).performClick();
        assertTrue(BgImageManager.getInstance(context).getRes(0) instanceof BlurBackgroundRes);
        assertEquals(0xFFFFFFFF, ((ColorBackgroundRes) picked.get(0)).getColor());
        assertEquals(96, ((BackgroundRes) picked.get(1)).getLocalImageBitmap().getWidth());
        // The mask change shows in the child views only after a second layout.
        layout(panel, 1000, 300);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.mask_img).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.mask_img).getVisibility());
    }

    /** Crop and trim screens: a tap beside the cursor seeks to the time under the finger. */
    @Test
    public void seekBarTapSeeksToTheTappedTime() {
        PicSeekView seek = new PicSeekView(context);
        seek.setTotalTime(10000);
        seek.setProgress(0);
        final long[] seeked = {-1};
        seek.setSeekListener(new PlaySeekListener() {
            @Override
            public void onPlaySeek(long time) {
                seeked[0] = time;
            }

            @Override
            public void onDelButtonState(int visibility) {
            }
        });
        // The seek view is never laid out, and the tap is placed at three quarters of the screen
        // width. With a total of 10000 the expected seek is 10000 × 0.75 = 7500.
        float x = ScreenInfoUtil.screenWidth(context) * 0.75f;
        seek.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 10));
        seek.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 10));
        assertEquals(7500, seeked[0]);
    }

    /** Dragging the duration slider to 35 % of its track reports 35 tenths of a second (3.5 s) on release. */
    @Test
    public void durationSliderReportsTenthsOfASecondOnRelease() {
        CropTimeAdjustView view = new CropTimeAdjustView(context);
        final int[] reported = {-1};
        view.setOnSeekBarListener(progress -> reported[0] = progress);
        // Starting at 20 shows that the reported value comes from the drag and not from the
        // initial progress.
        view.setDurSeekbarProgress(20);
        layout(view, 1000, 300);
        SeekBar bar = (SeekBar) view.findViewById(R.id.time_adjust_seek_bar);
        // x lies 35 % of the way along the track between the paddings. For example, a width of
        // 1000 with paddings of 50 gives x = 50 + 0.35 × 900 = 365.
        float x = bar.getPaddingLeft() + 0.35f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
        // Nothing is reported on DOWN; the value arrives only on release.
        assertEquals(-1, reported[0]);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
        assertEquals(35, reported[0]);
    }

    /** GalleryPicActivity's listener removes the tapped photo; a later tap uses the item's position after the removal. */
    @Test
    public void selectedPhotoStripRemovesTheTappedPhoto() {
        final List<Uri> uris = new ArrayList<>(Arrays.asList(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.jpg"),
                Uri.parse("file:///c.jpg")));
        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final GallerySelectedListAdapter adapter = new GallerySelectedListAdapter(context, uris);
        // The listener removes the tapped position from the test's list and tells the adapter to
        // remove the same position.
        adapter.setItemClickListener((parent, view, position, id) -> {
            uris.remove(position);
            adapter.removeData(position);
        });
        strip.setAdapter(adapter);
        // With no item animator, the removal takes effect at the next layout, so the child count
        // is exact straight away.
        strip.setItemAnimator(null);
        layout(strip, 1000, 200);
        strip.getChildAt(0).performClick();
        layout(strip, 1000, 200);
        assertEquals(Arrays.asList(Uri.parse("file:///b.jpg"), Uri.parse("file:///c.jpg")), uris);
        assertEquals(2, strip.getChildCount());
        // Once a is gone, c sits at position 1, so the second tap removes c and leaves only b.
        strip.getChildAt(1).performClick();
        assertEquals(Arrays.asList(Uri.parse("file:///b.jpg")), uris);
        assertEquals(1, adapter.getItemCount());
    }

    /** GalleryPicActivity: one tab per folder titled by the pager; a tap on a tab shows its page; the dot marks the folder picked from. */
    @Test
    public void folderTabsFollowThePagerAndShowTheDot() {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"all", "Camera", "Download"}[position];
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(context, null);
        // Dot drawing is switched on before the pager is attached.
        tabs.setSelectShowDot(true);
        tabs.setViewPager(pager);
        layout(tabs, 1000, 60);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals("Camera", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        View camera = strip.getChildAt(1);
        // dotX lies halfway into the Camera tab's right padding, where the dot is expected; y 20
        // is a row inside the 60 px strip.
        int dotX = camera.getRight() - camera.getPaddingRight() / 2;
        int accent = context.getResources().getColor(R.color.setup_accent);
        // Position -1 marks no folder, so that pixel must not be the accent; position 1 marks
        // Camera, so it must be.
        tabs.setDotsPosition(-1);
        assertTrue(accent != pixelAt(tabs, dotX, 20));
        tabs.setDotsPosition(1);
        assertEquals(accent, pixelAt(tabs, dotX, 20));
    }

    /** ShareActivity: start() empties the bar, codingProgress fills it per mille, stop() fills it. */
    @Test
    public void saveProgressWidgetShowsItsProgress() {
        SaveProgressWidget widget = new SaveProgressWidget(context, null);
        layout(widget, 100, 10);
        int accent = context.getResources().getColor(R.color.setup_accent);
        widget.start();
        assertTrue(accent != pixel(widget, 2));
        // The widget is 100 px wide, so 537 per mille fills to about x 53.7: x 52 is filled and x
        // 55 is not. After stop, x 98 near the end is filled too.
        widget.setProgress(537);
        assertEquals(accent, pixel(widget, 52));
        assertTrue(accent != pixel(widget, 55));
        widget.stop();
        assertEquals(accent, pixel(widget, 98));
    }

    /** ShareActivity's copy puts getTag() on the clipboard; the hashtags are the text the dialog shows. */
    @Test
    public void tagDialogCopyPutsItsHashtagsOnTheClipboard() {
        final TagDialog dialog = new TagDialog(context);
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final int[] closes = {0};
        // The dialog passes both button clicks to this listener: the copy button puts getTag() on
        // the clipboard, and the root click is counted.
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.btn_dialog_copy) {
                clipboard.setPrimaryClip(ClipData.newPlainText("share_ins", dialog.getTag()));
            } else if (v.getId() == R.id.root_dialog) {
                closes[0]++;
            }
        });
        dialog.findViewById(R.id.btn_dialog_copy).performClick();
        String shown = ((TextView) dialog.findViewById(R.id.tag_dialog_text)).getText().toString();
        assertTrue(shown.startsWith("#"));
        // The clipboard text must equal the shown text exactly.
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.root_dialog).performClick();
        assertEquals(1, closes[0]);
    }

    /** CropPicActivity's loadBitmap: all crops come back at once on the UI thread, in Uri order, null for an unreadable one. */
    @Test
    public void multiCropDeliversTheBitmapsInUriOrderOnTheUiThread() throws Exception {
        // The middle Uri names a file that is never written, so its slot comes back null while the
        // two around it still load.
        List<Uri> uris = Arrays.asList(jpeg("wide.jpg", 200, 100), Uri.fromFile(new File(context.getCacheDir(), "none.jpg")),
                jpeg("tall.jpg", 100, 200));
        final Object[] result = new Object[2];
        SampleAsyncMultiBitmapCrop.AsyncMutiBitmapCropExecute(context, uris, 100, new AsyncMultiBitmapsCrop.OnMultiBitmapCropListener() {
            @Override
            public void onMultiBitmapCropStart() {
            }

            @Override
            public void onMultiBitmapCropSuccess(List<Bitmap> bitmaps) {
                result[0] = bitmaps;
                result[1] = Thread.currentThread();
            }

            @Override
            public void onMultiBitmapCropFail() {
            }
        });
        // Polls up to 2000 times with 5 ms sleeps, about 10 s in all, and idles the main looper
        // each time so the result posted back to it can run.
        for (int i = 0; i < 2000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The callback must have run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), result[1]);
        List<?> bitmaps = (List<?>) result[0];
        assertEquals(3, bitmaps.size());
        // The crops keep their shape: the 200 by 100 image stays wider than tall, and the 100 by
        // 200 one taller than wide.
        assertTrue(((Bitmap) bitmaps.get(0)).getWidth() > ((Bitmap) bitmaps.get(0)).getHeight());
        assertNull(bitmaps.get(1));
        assertTrue(((Bitmap) bitmaps.get(2)).getWidth() < ((Bitmap) bitmaps.get(2)).getHeight());
    }

    /** TrimVideoActivity's strip: tile n shows frame n * length / count, so the first tile is the first frame. */
    @Test
    public void thumbnailStripSamplesFramesFromTheStart() throws Exception {
        VideoSource clip = new VideoSource();
        clip.setDataSource(FFmpegFrameRecorderTest.record(new File(context.getCacheDir(), "clip.mp4"),
                TestMedia.wav(new File(context.getCacheDir(), "tone.wav"), 44100, 2, 2, 440, 440, 8000)).getPath());
        // With 4 tiles over a part of length 20, tile n shows frame n × 20 / 4, so tiles 0 and 3
        // show frames 0 and 15.
        VideoPart part = new VideoPart(clip, 0, 20);
        PreviewAdapter adapter = new PreviewAdapter(context, part, clip.getPreviewsGrabber());
        adapter.setThumbCount(4);
        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        layout(strip, 1000, 200);
        ImageView first = (ImageView) strip.getChildAt(0);
        ImageView last = (ImageView) strip.getChildAt(3);
        // Waits until the last tile has a drawable, idling the looper so thumbnails posted from
        // the grabber get set.
        for (int i = 0; i < 2000 && last.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The clip's frame i is grey 10 * i + 20: frames 0 and 15 here.
        assertEquals(20, Color.green(centre(first)), 8);
        assertEquals(170, Color.green(centre(last)), 8);
        // The adapter is released before the clip it grabs frames from.
        adapter.release();
        clip.release();
    }

    /** Deleting a photo while the first one is selected clears that selection first, as for any other selection; an insert renumbers the later photos. */
    @Test
    public void deletingAPhotoClearsASelectionOfTheFirstPhoto() {
        List<PicItem> items = new ArrayList<>(Arrays.asList(new PicItem(Uri.parse("file:///a.jpg"), 2000L),
                new PicItem(Uri.parse("file:///b.jpg"), 2000L)));
        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CropPicSelectedListAdapter adapter = new CropPicSelectedListAdapter(context, items);
        final List<String> calls = new ArrayList<>();
        adapter.setItemClickListener(new CropPicSelectedListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickSelected(int pos) {
                calls.add("select " + pos);
            }

            @Override
            public void onItemClickNoSelected() {
                calls.add("none");
            }

            @Override
            public void onItemLongClick(CropPicSelectedListAdapter.SelectedListHolder holder, int pos) {
            }

            @Override
            public void onDelButtonClick(int pos) {
                calls.add("delete " + pos);
            }

            @Override
            public void onAddPicClick() {
            }
        });
        strip.setAdapter(adapter);
        layout(strip, 1000, 200);
        // 2000 ms is shown as minutes, seconds and milliseconds.
        assertEquals("00:02.000", ((TextView) strip.getChildAt(0).findViewById(R.id.item_time_txt)).getText().toString());
        // Tapping the first photo selects it. Deleting photo 1 then reports none before delete 1,
        // so the selection is cleared first.
        strip.getChildAt(0).findViewById(R.id.bg_icon_image).performClick();
        strip.getChildAt(1).findViewById(R.id.item_delete).performClick();
        assertEquals(Arrays.asList("select 0", "none", "delete 1"), calls);

        // A photo put in front: the ones after it report their new positions.
        items.add(0, new PicItem(Uri.parse("file:///c.jpg"), 2000L));
        // The new photo goes into the list and the adapter is told about position 0. The photo
        // that was at 1 is now at 2, and its delete reports 2.
        adapter.addData(0);
        layout(strip, 1000, 200);
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_delete).performClick();
        assertEquals("delete 2", calls.get(calls.size() - 1));
    }

    /**
     * Replaces the panel's click listener, clicks each id in turn and returns the ids that reached
     * the listener. Nothing is recorded unless the panel forwards its children's clicks to that
     * listener.
     */
    private static int[] clickAll(View panel, int[] ids) {
        final List<Integer> clicked = new ArrayList<>();
        panel.setOnClickListener(v -> clicked.add(v.getId()));
        for (int id : ids) {
            panel.findViewById(id).performClick();
        }
        int[] result = new int[clicked.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = clicked.get(i);
        }
        return result;
    }

    /**
     * Exact measure specs make the view take the given size whatever its layout params say.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Reads the centre pixel of the tile's bitmap; the tile's drawable must be a BitmapDrawable.
     */
    private static int centre(ImageView tile) {
        Bitmap bitmap = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Down time and event time are both the current uptime, so each event stands alone.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static int pixel(View view, int x) {
        return pixelAt(view, x, view.getHeight() / 2);
    }

    /**
     * Draws the view into a new bitmap of its own size. The view must be laid out first, since
     * createBitmap rejects a zero width or height.
     */
    private static int pixelAt(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Writes a solid-colour JPEG of the given size into the cache and returns its file Uri; only
     * the dimensions matter to the crop checks.
     */
    private Uri jpeg(String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
