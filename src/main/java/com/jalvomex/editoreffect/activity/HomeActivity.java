/*
 * Wires three buttons, with the shared font and one click handler, to the video gallery, photo
 * gallery and studio screens. Each time it is created it copies the bundled mp3 tracks from
 * assets/music into the app's private files folder and publishes that folder in the static dir.
 * Screens that read dir therefore rely on this activity having run first in the process. Storage
 * permission is then requested if writing is not granted; the copy itself writes to private
 * storage and does not wait for it.
 */
package com.jalvomex.editoreffect.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * The start page: video editing, photo slideshow and My Studio. It also puts the bundled
 * music on the device, where the music list plays it from.
 */
public class HomeActivity extends FragmentActivityTemplate implements View.OnClickListener {

    /** Folder of the bundled tracks, ending with a separator. */
    public static String dir;

    /**
     * Name of the assets folder, and also of the target subfolder under the files directory.
     */
    private static final String MUSIC_ASSETS = "music";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // onClick tells the three buttons apart by id.
        int[] ids = {R.id.btn_home_video, R.id.btn_home_photo, R.id.btn_home_studio};
        for (int id : ids) {
            TextView button = findViewById(id);
            button.setTypeface(RightVideoApplication.TextFont);
            button.setOnClickListener(this);
        }
        copyMusic();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Read and write are asked for together; nothing waits for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /** Copies each assets/music file that is not in {@link #dir} yet. */
    private void copyMusic() {
        File folder = new File(getFilesDir(), MUSIC_ASSETS);
        // Does nothing harmful if the folder already exists.
        folder.mkdirs();
        // Ends with a separator so callers can append a file name directly, e.g. dir + "song.mp3".
        dir = folder.getAbsolutePath() + File.separator;
        try {
            String[] names = getAssets().list(MUSIC_ASSETS);
            for (String name : names) {
                File out = new File(folder, name);
                // Only mp3 files that are not already present, so later starts skip the copy, and
                // a track already copied is never replaced.
                if (name.endsWith(".mp3") && !out.exists()) {
                    copyAsset(MUSIC_ASSETS + "/" + name, out);
                }
            }
        } catch (IOException e) {
            // An error stops copying the remaining tracks but still lets the screen open.
            e.printStackTrace();
        }
    }

    private void copyAsset(String path, File out) throws IOException {
        // Writing to a .part file and renaming it afterwards means out exists only when complete,
        // so an interrupted copy is retried on the next start.
        File part = new File(out.getPath() + ".part");
        try (InputStream in = getAssets().open(path); OutputStream os = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
        part.renameTo(out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_video:
                startActivity(new Intent(this, GalleryVideoActivity.class));
                break;
            case R.id.btn_home_photo:
                startActivity(new Intent(this, GalleryPicActivity.class));
                break;
            case R.id.btn_home_studio:
                startActivity(new Intent(this, StudioActivity.class));
                break;
        }
    }
}
