/*
 * Shows a horizontal list of music entries from MusicManager above a single volume seek bar.
 * Callers set a VideoProject, which moves the bar to the project's current volumes, and then
 * attach their own seek bar and music listeners. release passes through to the adapter.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.MusicManager;
import com.jalvomex.editoreffect.widgets.adapters.MusicListAdapter;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * 音乐显示的View
 */

public class MusicView extends FrameLayout {
    private VideoProject videoProject;

    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;

    public MusicView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this frame, so the later findViewById calls find its
        // seek bar and list.
        inflater.inflate(R.layout.view_music_bar, this, true);
        seekBar = (SeekBar) findViewById(R.id.sounds_seek_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicListAdapter(getContext(), MusicManager.getInstance(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 隐藏音量seekbar
     */
    public void hideSeekBar() {
        // Hides the whole layout that contains the bar, not only the SeekBar itself.
        findViewById(R.id.music_seek_bar_layout).setVisibility(GONE);
    }

    /**
     * The project must be set before setShowVolumeProgress is called on its own, because that
     * method reads it without a null check.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        setShowVolumeProgress();
    }

    public void addOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Despite the name, this replaces any listener set earlier rather than adding to it.
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnMusicListener(MusicListAdapter.OnMusicListener listener) {
        adapter.setOnMusicListener(listener);
    }

    public void release() {
        adapter.release();
    }

    /**
     * One bar holds both volumes. With no music parts it is the video volume times 100, so 0.6
     * gives 60. With music, a video volume below 1 fills the lower half (0.4 gives 20). Otherwise
     * the bar sits at 50 plus the music attenuation, so music volume 0.3 gives 50 + 35 = 85.
     */
    public void setShowVolumeProgress() {
        int progress;
        if (videoProject.getMusicPartSize() == 0) {
            progress = Math.round(videoProject.getVideoVolume() * 100);
        } else {
            if (videoProject.getVideoVolume() < 1) {
                progress = Math.round(videoProject.getVideoVolume() * 50);
            } else {
                progress = 50 + Math.round((1 - videoProject.getMusicVolume()) * 50);
            }
        }
        seekBar.setProgress(progress);
    }
}
