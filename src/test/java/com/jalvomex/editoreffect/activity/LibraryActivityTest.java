/*
 * Tests the music library screen against an in-memory SQLite content provider registered under the
 * MediaStore authority; the other screen tests in this package register the same provider class.
 * addTrack writes rows through the application's resolver into the provider's audio table, and
 * LibraryActivity reads them when it starts. The single test covers both ways out of the screen:
 * Back cancels with no data, and tapping a row returns that track as a MusicRes that has gone
 * through a Parcel.
 */
package com.jalvomex.editoreffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.resource.MusicRes;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * The device's media provider: audio, video and images tables (by the Uri) that answer queries
     * as SQL does; an item's Uri opens the file of its _data.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and never replaced, so every query, insert and file open of one
         * provider instance shares this store.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite keep the database in memory only, so it starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER, is_music INTEGER)");
            // The column names are the values of the MediaStore constants the tests insert with,
            // such as datetaken, date_modified and _size; a ContentValues key without a matching
            // column makes db.insert fail and return -1.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _data TEXT, datetaken INTEGER, date_modified INTEGER, duration INTEGER, _size INTEGER)");
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A collection Uri such as external/video/media has three path segments, and a fourth
            // is an item id. For example, .../video/media/5 replaces any caller selection with
            // _id=? and the argument 5.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            // Segment 1 (video, audio or images) names the table, and these match the three tables
            // made in onCreate. Grouping arguments are always null.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reuses the id narrowing in query to find the row's _data path, then opens that file
            // read-only whatever mode was asked for.
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                cursor.moveToFirst();
                return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the collection Uri, so .../audio/media with id 3 gives
            // .../audio/media/3, which query and openFile then resolve to that row.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** A track of the device's MediaStore. */
    static void addTrack(String title, String path, long duration, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        // The row lands in the audio table, and its is_music value decides whether LibraryActivity
        // lists it, as the test shows with the alarm.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Started as VideoActivity/PicActivity start it (request AUDIO with the project length). */
    private LibraryActivity start() {
        // The 9000 ms length is put as a long, which is the type PicActivityTest reads back from
        // the intent PicActivity sends.
        Intent intent = new Intent(context, LibraryActivity.class).putExtra("video_time", 9000L);
        return Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheMusicReturnsTheTappedTrackAndNothingOnBack() {
        // A fresh provider, so the three tracks below are the only audio rows.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addTrack("Zebra walk", "/sdcard/Music/zebra.mp3", 125000, 1);
        // is_music is 0, so this row is left out: three rows give two list entries.
        addTrack("Alarm", "/sdcard/Alarms/alarm.ogg", 2000, 0);
        addTrack("Apple tree", "/sdcard/Music/apple.mp3", 61000, 1);

        // A separate instance checks the cancel path, so its result does not mix with the one from
        // the tapped row.
        LibraryActivity back = start();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());

        LibraryActivity library = start();
        ListView list = library.findViewById(R.id.library_list);
        assertEquals(2, list.getCount());
        TextView time = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_library_time);
        // Position 0 holds Apple tree, although it was inserted after Zebra walk, so the list is
        // ordered by title. Its 61000 ms shows as 1:01: minutes without padding, then seconds as
        // two digits.
        assertEquals("1:01", time.getText().toString());
        // Position 1 is therefore Zebra walk, which the returned result must name.
        shadowOf(list).performItemClick(1);

        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        // Writing the result intent to a Parcel and reading it back makes the MusicRes go through
        // real parceling, as it would when delivered to the caller, instead of the same object
        // being handed back.
        Parcel parcel = Parcel.obtain();
        shadowOf(library).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        // The extras can only rebuild MusicRes with its own class loader.
        data.setExtrasClassLoader(MusicRes.class.getClassLoader());
        MusicRes res = data.getParcelableExtra("AUDIO_RES");
        assertEquals("Zebra walk", res.getMusicName());
        assertEquals("/sdcard/Music/zebra.mp3", res.getMusicNativePath());
        // A new pick starts at 0 ms and keeps the track's full 125000 ms, not the 9000 ms project
        // length.
        assertEquals(0, res.getStartTime());
        assertEquals(125000, res.getMusicTotalTime());
    }
}
