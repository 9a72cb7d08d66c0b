/*
 * Queries MediaStore for audio flagged as music, sorted by title, into MusicRes items holding
 * name, file path, start 0 and duration in milliseconds. An ArrayAdapter over that same list shows
 * each title with an m:ss time, and an empty view appears when nothing is found. A tap puts that
 * item in the result Intent with RESULT_OK and finishes.
 */
package com.jalvomex.editoreffect.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * "My Music": lists the device's music and returns the tapped track as a {@link MusicRes} under
 * {@link #AUDIO_RES} (played from its file, from 0 to its whole length). Back returns no data.
 */
public class LibraryActivity extends FragmentActivityTemplate {

    public static final String AUDIO_RES = "AUDIO_RES";

    /**
     * Filled once in onCreate before the adapter is built; the adapter and the click handler both
     * index it.
     */
    private final List<MusicRes> musicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        findViewById(R.id.btn_library_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the adapter is made, since the adapter only sees the list as filled
        // here.
        loadMusic();

        ListView listView = findViewById(R.id.library_list);
        listView.setEmptyView(findViewById(R.id.library_empty));
        listView.setAdapter(new ArrayAdapter<MusicRes>(this, R.layout.item_library, musicList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and only its two texts change.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_library, parent, false);
                MusicRes res = getItem(position);
                // Duration is in milliseconds, e.g. 185500 ms gives 185 s, shown as 3:05.
                // Locale.US keeps ASCII digits.
                long seconds = res.getMusicTotalTime() / 1000;
                ((TextView) view.findViewById(R.id.txt_library_title)).setText(res.getMusicName());
                ((TextView) view.findViewById(R.id.txt_library_time))
                        .setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes musicList directly, the same list the adapter shows.
                setResult(RESULT_OK, new Intent().putExtra(AUDIO_RES, musicList.get(position)));
                finish();
            }
        });
    }

    private void loadMusic() {
        // Column order matches the indexes read below: 0 title, 1 file path, 2 duration.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // Keeps rows whose IS_MUSIC flag is not 0, which leaves out other audio such as ringtones.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        // The cursor is closed even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                MusicRes res = new MusicRes();
                res.setMusicName(cursor.getString(0));
                res.setMusicNativePath(cursor.getString(1));
                res.setStartTime(0);
                res.setMusicTotalTime(cursor.getLong(2));
                musicList.add(res);
            }
        } finally {
            cursor.close();
        }
    }
}
