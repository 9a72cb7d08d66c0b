/*
 * Robolectric tests for the photo gallery. addPhoto writes one-colour JPEGs under the cache and
 * inserts them into the test MediaStore, and putPhotos adds four of them before each test. The
 * first test starts the gallery from the home screen and checks the folder tabs and the selection
 * shared by the grid and the strip, then the uris passed on to CropPicActivity. The second test
 * checks single-pick mode's result. The third resets IconBitmapPool through reflection and fills
 * it past its limit while one handed-out thumbnail must stay usable.
 */
package com.jalvomex.editoreffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.utils.IconBitmapPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalleryPicActivityTest {

    /**
     * Saves a 300x200 JPEG of one colour in folder (under the cache) and puts it into MediaStore
     * with the given size and time added; returns its Uri.
     */
    static Uri addPhoto(String folder, String name, int color, long size, long dateAdded) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(context.getCacheDir(), folder + "/" + name + ".jpg");
        // The folder is created first, since the stream cannot create missing parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // The returned Uri is a row of the test provider and is what the activities receive as a
        // photo's uri.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private Uri red;
    private Uri green;
    private Uri blue;

    @Before
    public void putPhotos() throws IOException {
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        // dateAdded runs from 1 to 4, so newest first is small, blue, green, red. At 90000 bytes,
        // the small photo is the one the gallery leaves out.
        red = addPhoto("DCIM/Camera", "red", Color.RED, 200000, 1);
        green = addPhoto("Pictures", "green", Color.GREEN, 200000, 2);
        blue = addPhoto("DCIM/Camera", "blue", Color.BLUE, 200000, 3);
        addPhoto("Pictures", "small", Color.BLACK, 90000, 4);
    }

    /** The list of the pager page shown (a gallery folder, a sticker group). */
    static RecyclerView shownGrid(FragmentActivity activity) {
        // Idling first lets the pager attach the fragment for the page just selected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the page being shown has its user-visible hint set, so the first match is that
            // page.
            if (fragment.getUserVisibleHint()) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void tap(RecyclerView grid, int position) {
        // Idling first lets the grid bind its rows, so the view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The grid and the strip share one selection: a tap on a photo in the strip takes it out. */
    @Test
    public void homeOpensTheGalleryAndTheStripsPhotosGoOnToTheSetupInOrder() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_photo).performClick();
        // The intent the photo button started is replayed to build the gallery as the user would
        // reach it.
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Tabs: all, then the DCIM folder first, then Pictures; the small photo is left out.
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tab 1's title is the last part of the DCIM/Camera folder path.
        assertEquals("Camera", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(2);
        // The Pictures tab holds only green, since the small photo is filtered out.
        assertEquals(1, shownGrid(gallery).getAdapter().getItemCount());
        pager.setCurrentItem(0);
        RecyclerView all = shownGrid(gallery);
        assertEquals(3, all.getAdapter().getItemCount());

        // Newest first: blue, green, red.
        tap(all, 1);
        tap(all, 2);
        tap(all, 0);
        TextView count = gallery.findViewById(R.id.gallery_num);
        assertEquals("3", count.getText().toString());
        // Red tapped again leaves the strip.
        tap(all, 2);
        assertEquals("2", count.getText().toString());

        // Green taken out in the strip loses its mark, and one tap in the grid puts it back.
        tap(gallery.findViewById(R.id.gallery_recycler_view), 0);
        assertEquals("1", count.getText().toString());
        assertFalse(shownGrid(gallery).findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Picking green again adds it after blue, so the order passed on is blue, green.
        tap(all, 1);
        gallery.findViewById(R.id.gallery_next).performClick();

        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Arrays.asList(blue.toString(), green.toString()), crop.getStringArrayListExtra("uris"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singlePickReturnsThePickedPhotoWithResultCode2() {
        // SELECT_SINGLE under START_ACTIVITY_KEY switches the gallery to single-pick mode, which
        // hides the bottom bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPicActivity.class)
                .putExtra(GalleryPicActivity.START_ACTIVITY_KEY, GalleryPicActivity.SELECT_SINGLE);
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class, intent).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_bottom_bar).getVisibility());

        // Position 2 in the all-photos grid is red, the oldest photo.
        tap(shownGrid(gallery), 2);

        assertTrue(gallery.isFinishing());
        // A single pick finishes at once with result code 2 and the photo's uri string.
        assertEquals(2, shadowOf(gallery).getResultCode());
        assertEquals(red.toString(), shadowOf(gallery).getResultIntent().getStringExtra("uri"));
    }

    /** Once past its limit the thumbnail pool starts afresh, and the thumbnails it handed out stay drawable. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aFullThumbnailPoolLeavesTheShownThumbnailsDrawable() throws Exception {
        // Clearing the private static pool makes getSingleton build a fresh pool. It is cleared
        // again at the end so later tests do not share its state.
        Field pool = IconBitmapPool.class.getDeclaredField("pool");
        pool.setAccessible(true);
        pool.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        Bitmap[] shown = new Bitmap[1];
        // The thumbnail arrives through a callback, so await waits until it has been set.
        IconBitmapPool.getSingleton().getBitmap(context, red, b -> shown[0] = b);
        TrimVideoActivityTest.await(() -> shown[0] != null);
        boolean emptied = false;
        for (int i = 0; i < 2000 && !emptied; i++) {
            // Up to 2000 uris that do not exist are requested, 1 ms apart, until getBitmap returns
            // true, which the test reads as the pool starting afresh.
            emptied = IconBitmapPool.getSingleton().getBitmap(context, Uri.parse("file:///none/" + i), b -> { });
            Thread.sleep(1);
        }
        assertTrue(emptied);
        // The thumbnail handed out before the reset must not be recycled.
        assertFalse(shown[0].isRecycled());
        pool.set(null, null);
    }
}
