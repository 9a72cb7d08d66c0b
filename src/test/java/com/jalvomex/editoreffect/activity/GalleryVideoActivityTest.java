/*
 * Robolectric tests of the video gallery. The first test runs the real path from the home screen,
 * through a gallery grid filled from the SQL-backed MediaStore of
 * LibraryActivityTest.MediaProvider, to the trim screen. The second binds adapter cells by hand to
 * check that a thumbnail arriving late never lands in a cell already rebound to another item.
 * addClip inserts through the application's content resolver, so the provider has to be registered
 * before it is called. rebound waits on the first item's read-icon flag through
 * TrimVideoActivityTest.await.
 */
package com.jalvomex.editoreffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.adapters.GalleryAdAdapter;
import com.jalvomex.editoreffect.widgets.adapters.GalleryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorderTest;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoActivityTest {
    /**
     * A fresh folder for each test holds the recorded clip and its tone, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A video of the device: a 2 s mp4 with sound (96 x 64, 10 fps, frame i grey at 10 i + 20), recorded at
     * run time over tone.wav beside it, and put into MediaStore as taken and modified at time.
     */
    public static File addClip(File clip, long time) throws IOException {
        File tone = TestMedia.wav(new File(clip.getParentFile(), "tone.wav"), 44100, 2, 3, 440, 440, 8000);
        // The tone file must exist before recording, because the recorder reads it as the clip's
        // sound.
        FFmpegFrameRecorderTest.record(clip, tone);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, "clip");
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, clip.getPath());
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, time);
        // Matches the 2 s recording, and the first test expects the cell to read 00:02.
        values.put(MediaStore.Video.VideoColumns.DURATION, 2000);
        // This is read only after recording, so the stored size is the size of the written file.
        values.put(MediaStore.Video.VideoColumns.SIZE, clip.length());
        // The insert goes through the application's resolver, so a provider must already be
        // registered for MediaStore.AUTHORITY, as the first test does before calling this.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return clip;
    }

    @Test
    public void homeOpensTheGalleryWhoseTappedClipOpensTheTrimScreen() throws IOException {
        // Registered before the clip is inserted, so the gallery's query sees that one row.
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        File clip = addClip(new File(tmp.getRoot(), "clip.mp4"), 1000);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_home_video).performClick();
        // Robolectric records started activities instead of creating them, so the test reads the
        // requested intent and builds the gallery from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryVideoActivity.class.getName(), intent.getComponent().getClassName());

        GalleryVideoActivity gallery = Robolectric.buildActivity(GalleryVideoActivity.class, intent).setup().get();
        // Runs the work the gallery posted to the main thread, so the grid has its item before it
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("00:02", ((TextView) grid.getChildAt(0).findViewById(R.id.video_time_text)).getText().toString());
        grid.getChildAt(0).performClick();

        assertEquals(TrimVideoActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The picked item is handed on through the static OutVideoInfoList, so the path is checked
        // there and not in the intent.
        assertEquals(clip.getPath(), GalleryVideoActivity.OutVideoInfoList.get(0).getPath());
        // Picking a clip also finishes the gallery.
        assertTrue(gallery.isFinishing());
    }

    /**
     * Builds an item without MediaStore, setting only the path, mime type, a 2000 ms duration, the
     * video flag and the added-time text; the other constructor fields are zero or null.
     */
    static VideoItemInfo info(String path, String added) {
        VideoItemInfo info = new VideoItemInfo(0, "clip", null, null, null, "video/mp4", path, 0, 2000);
        info.setVideo(true);
        info.setAddedTime(added);
        return info;
    }

    /** Binds one cell to item 0, then at once to item 1; its picture once item 0's thumbnail came. */
    static Bitmap rebound(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, VideoItemInfo first, int icon) throws InterruptedException {
        // The holder is created against a plain FrameLayout and never attached to a RecyclerView,
        // so the test drives binding by hand.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.onBindViewHolder(holder, 0);
        // The second bind comes before item 0's thumbnail load can finish, and that race is what
        // the test examines.
        adapter.onBindViewHolder(holder, 1);
        // Waiting on item 0's flag means its load has finished and had its chance to set the image
        // before the cell is read.
        TrimVideoActivityTest.await(first::isReadIcon);
        return ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(icon)).getDrawable()).getBitmap();
    }

    /** A cell rebound to another video before the first one's thumbnail came shows none of it; an empty added time reads as unknown. */
    @Test
    public void aReboundCellShowsNoThumbnailOfItsFormerVideo() throws Exception {
        VideoItemInfo clip = info(tmp.getRoot() + "/clip.mp4", "1000");
        // Gives the retriever an 8 x 8 frame at time 0 for the clip's path, so its thumbnail load
        // succeeds without a real file.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        VideoItemInfo missing = info(tmp.getRoot() + "/missing.mp4", "");
        // Reading this path throws, so item 1 never gets a picture, and anything the cell shows
        // could only come from item 0.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing.getPath()), new RuntimeException("unreadable"));
        assertNull(rebound(new GalleryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(clip, missing)), clip, R.id.img_video_icon));
        // Clears the flag the first adapter's load set, so the wait inside rebound is not met at
        // once for the second adapter.
        clip.setReadIcon(false);
        // The same check for the other adapter, whose cell uses a different icon view id.
        assertNull(rebound(new GalleryAdAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(clip, missing)), clip, R.id.img_studio_icon));
    }
}
