/*
 * Checks VideoInfoProvider against a fake MediaStore. LibraryActivityTest.MediaProvider is
 * registered under MediaStore's authority, rows are inserted through the content resolver, and
 * getList is expected to return only video/mp4 rows, newest DATE_TAKEN first. Deleting an item
 * must remove its file and send a media-scanner broadcast for it.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvomex.editoreffect.activity.LibraryActivityTest;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's video list from MediaStore, and deleting one of them. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Inserts one video row; the duration and size are fixed at 4000 and 1234 for every row.
     */
    private void addVideo(String path, String mimeType, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, new File(path).getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, taken);
        values.put(MediaStore.Video.VideoColumns.DURATION, 4000);
        values.put(MediaStore.Video.VideoColumns.SIZE, 1234);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void listsTheMp4VideosNewestFirstAndDeletesOne() throws Exception {
        Robolectric.setupContentProvider(LibraryActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        VideoInfoProvider provider = new VideoInfoProvider(context);
        // An empty store gives null, not an empty list.
        assertNull("no videos", provider.getList());

        File older = tmp.newFile("older.mp4"), newer = tmp.newFile("newer.mp4");
        addVideo(older.getPath(), "video/mp4", 1000);
        addVideo(newer.getPath(), "video/mp4", 2000);
        // This row has the newest date but is 3gpp, so it must be filtered out.
        addVideo("/sdcard/DCIM/clip.3gp", "video/3gpp", 3000);
        List<VideoItemInfo> list = provider.getList();
        assertEquals(2, list.size());
        assertEquals("newer.mp4", list.get(0).getName());
        assertEquals(older.getPath(), list.get(1).getPath());
        // DURATION comes back from the row unchanged.
        assertEquals(4000, list.get(1).getDuration());

        provider.deleteVideoItemInfo(list.get(1));
        assertFalse(older.exists());
        // The first broadcast sent during this test.
        Intent scan = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(older), scan.getData());
    }
}
