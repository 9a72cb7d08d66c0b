/*
 * Checks that tapping a bundled track in MusicView's list calls the music listener once, with the
 * same MusicRes that MusicManager holds for that position. The view is laid out at 1080 by 400 so
 * the list creates its item views, and the listener collects what it receives in picked.
 */
package com.jalvomex.editoreffect.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.resources.MusicManager;
import com.jalvomex.editoreffect.widgets.adapters.MusicListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.MusicRes;

@RunWith(RobolectricTestRunner.class)
public class MusicViewTest {

    @Test
    public void pickingABundledTrackCallsBackWithItsMusicRes() {
        MusicView musicView = new MusicView(RuntimeEnvironment.getApplication());
        musicView.setVideoProject(new VideoProject());
        final List<MusicRes> picked = new ArrayList<>();
        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes res) {
                picked.add(res);
            }
        });
        // An exact 1080 by 400 layout makes the list create its item views, so getChildAt can
        // reach item 3.
        musicView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        musicView.layout(0, 0, 1080, 400);
        RecyclerView list = musicView.findViewById(R.id.recycler_view);

        // None, My Music, then the tracks: item 3 is the second track.
        list.getChildAt(3).performClick();

        // The list position and the manager's index agree, so position 3 is the manager's entry 3.
        MusicRes fingers = (MusicRes) MusicManager.getInstance(RuntimeEnvironment.getApplication()).getRes(3);
        assertEquals(1, picked.size());
        assertSame(fingers, picked.get(0));
        assertEquals("Fingers", picked.get(0).getMusicName());
        // selectPos is static. After checking that it moved to 3, it is put back to 0 so that
        // later tests in the same process start with no track selected.
        assertEquals(3, MusicListAdapter.selectPos);
        MusicListAdapter.selectPos = 0;
    }
}
