/*
 * Lists the videos that VideoInfoProvider reports in a 3-column grid through GalleryAdapter. The
 * only hand-off is the static OutVideoInfoList, replaced with a one-item list on each tap before
 * TrimVideoActivity starts, so the trim screen reads whatever this screen set last.
 */
package com.jalvomex.editoreffect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.widgets.adapters.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfoProvider;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * The device's videos in a grid. A tap hands the video to TrimVideoActivity through
 * {@link #OutVideoInfoList} and closes this screen.
 */
public class GalleryVideoActivity extends FragmentActivityTemplate {

    /** The chosen videos, read by TrimVideoActivity. */
    public static List<VideoItemInfo> OutVideoInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_video);
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        // Three videos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The video list is read once, when the screen opens on the UI thread.
        GalleryAdapter adapter = new GalleryAdapter(this, new VideoInfoProvider(this).getList());
        adapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
            @Override
            public void onSelet(VideoItemInfo videoItemInfo) {
                // Each tap makes a new list rather than clearing the old one, so an earlier
                // reference keeps its own video.
                OutVideoInfoList = new ArrayList<>();
                OutVideoInfoList.add(videoItemInfo);
                startActivity(new Intent(GalleryVideoActivity.this, TrimVideoActivity.class));
                // Finishing here means Back from the trim screen skips this grid.
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
