/*
 * Drives the studio screen under Robolectric. `open` starts it with the intent Home's button
 * produces and waits until its grid has an adapter or its empty text shows. `save` puts an mp4
 * with a given modification time into the app's save folder and the fake MediaStore. `cell` lays
 * the grid out so a row's views exist. The first test checks the empty state, then the order,
 * labels, play and share intents and confirmed delete over two clips. The second gives
 * StudioAdapter one readable and one failing clip and checks what a rebound row's icon keeps.
 */
package com.jalvomex.editoreffect.activity;

import static com.jalvomex.editoreffect.activity.TrimVideoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.adapters.StudioAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContext;

/** My Studio, opened from Home's button: the saved videos, newest first, with play, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
    /**
     * Home is fully set up and its studio button clicked, so StudioActivity is built from the very
     * intent Home started rather than from a bare one.
     */
    private StudioActivity open() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_studio).performClick();
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = studio.findViewById(R.id.recycler_view);
        // Either outcome ends the wait, so the same helper serves an empty folder and a filled
        // one; await fails the test if neither happens within its polling limit.
        await(() -> grid.getAdapter() != null || studio.findViewById(R.id.studio_no_file_text).getVisibility() == View.VISIBLE);
        return studio;
    }

    /** A video saved in the app's folder and registered in MediaStore. */
    private static File save(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), AppContext.save_folder_name + "/" + name);
        // The save folder may not exist yet on the test's storage, so it is created before the
        // clip is added there.
        file.getParentFile().mkdirs();
        return GalleryVideoActivityTest.addClip(file, modified);
    }

    /** Lays the grid out and returns the view of the cell at position. */
    private static View cell(RecyclerView grid, int position) {
        // RecyclerView binds holders only when measured and laid out; without this
        // findViewHolderForAdapterPosition returns null and reading itemView throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheSavedVideosPlaysSharesAndDeletesOne() throws Exception {
        // File provider roots are reset before FileProvider.getUriForFile is used below, so the
        // expected URI is resolved for this test's storage.
        ShareActivityTest.forgetFileProviderRoots();
        // The test MediaProvider is registered under MediaStore's authority, so the studio's query
        // and the clips registered by save meet in the same fake store.
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        assertEquals(View.VISIBLE, open().findViewById(R.id.studio_no_file_text).getVisibility());

        // The labels checked below are formatted from 2000_000 and 1000_000 ms, so the studio
        // shows these modification times multiplied by 1000.
        File older = save("older.mp4", 1000), newer = save("newer.mp4", 2000);
        StudioActivity studio = open();
        assertEquals(View.GONE, studio.findViewById(R.id.studio_no_file_text).getVisibility());
        RecyclerView grid = studio.findViewById(R.id.recycler_view);
        // Two saved clips give exactly two items; any extra cell would make the count 3.
        assertEquals("no ad cell without an ad", 2, grid.getAdapter().getItemCount());
        View first = cell(grid, 0);
        // Newest first: position 0 is newer.mp4, and its label must match this pattern formatted
        // in the default time zone.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(2000_000L),
                ((TextView) first.findViewById(R.id.studio_time_text)).getText().toString());
        assertEquals("00:02", ((TextView) first.findViewById(R.id.video_time_text)).getText().toString());

        // A click on the thumbnail selects the row; the cell is fetched again after it because the
        // click rebinds the row and its old views may no longer be current.
        first.findViewById(R.id.img_studio_icon).performClick();
        first = cell(grid, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.studio_selected_layout).getVisibility());
        // The expected URI uses the package name as the provider authority; both the play and the
        // share intent must carry it.
        Uri uri = FileProvider.getUriForFile(studio, studio.getPackageName(), newer);
        first.findViewById(R.id.btn_studio_play).performClick();
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());
        assertEquals("video/*", play.getType());
        first.findViewById(R.id.btn_studio_share).performClick();
        Intent share = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first; the positive button confirms, and idling the main looper lets the
        // removal and the list refresh finish before the file and count are checked.
        first.findViewById(R.id.btn_studio_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Only older.mp4 remains, moved up to position 0 with its own time.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(1000_000L),
                ((TextView) cell(grid, 0).findViewById(R.id.studio_time_text)).getText().toString());
    }

    /** A row rebound to another video before the first one's thumbnail came shows none of it. */
    @Test
    public void aReboundRowShowsNoThumbnailOfItsFormerVideo() throws Exception {
        // clip gets an 8 by 8 frame at time 0 from the shadow retriever, while any read of missing
        // throws, so one row's thumbnail can load and the other's cannot.
        VideoItemInfo clip = GalleryVideoActivityTest.info("/studio/clip.mp4", "1000");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        VideoItemInfo missing = GalleryVideoActivityTest.info("/studio/missing.mp4", "1000");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing.getPath()), new RuntimeException("unreadable"));
        // rebound's result for the img_studio_icon view must be null: after the row moves from
        // clip to missing, nothing of clip's frame may show.
        assertNull(GalleryVideoActivityTest.rebound(new StudioAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(clip, missing)), clip, R.id.img_studio_icon));
    }
}
