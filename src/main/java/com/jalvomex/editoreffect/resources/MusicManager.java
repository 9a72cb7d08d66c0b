/*
 * Builds a fixed ordered list of background music choices. Each is a MusicRes with an asset path,
 * a copy path under HomeActivity.dir, an icon and a total time. getInstance makes one shared
 * instance whose constructor fills the list. Callers read it by index or take the whole list
 * through getResList.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import com.jalvomex.editoreffect.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {
    private static MusicManager manager;
    private List<MusicRes> resList;
    /**
     * Held from the first getInstance call and passed to every MusicRes.
     */
    private Context context;

    public static MusicManager getInstance(Context context) {
        if (manager == null) {
            manager = new MusicManager(context);
        }
        return manager;
    }

    /**
     * HomeActivity.dir is read here, so every native path keeps whatever value it held on the
     * first getInstance call.
     */
    private MusicManager(Context context) {
        this.context = context;
        resList = new ArrayList<>();
        // Indices 0 and 1 carry empty paths and a time of 0, unlike the tracks after them.
        resList.add(initItem("None", "", "", "music/icons/img_music_icon_none.png", 0));
        resList.add(initItem("My Music", "", "", "music/icons/img_music_icon_library.png", 0));
        // The native path joins HomeActivity.dir with the same file name as the asset, here
        // "junebug.mp3".
        resList.add(initItem("June bug", "music/junebug.mp3", HomeActivity.dir + "junebug.mp3", "music/icons/img_junebug.png", 28000));
        resList.add(initItem("Fingers", "music/fingers.mp3", HomeActivity.dir + "fingers.mp3", "music/icons/img_fingers.png", 15000));
        resList.add(initItem("I'm fly", "music/i_m_fly.mp3", HomeActivity.dir + "i_m_fly.mp3", "music/icons/img_i_m_fly.png", 32000));
        resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3", HomeActivity.dir + "casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37000));
        resList.add(initItem("Find my way", "music/find_my_way_home.mp3", HomeActivity.dir + "find_my_way_home.mp3", "music/icons/img_find_my_way_home.png", 24000));
        resList.add(initItem("If you", "music/here_if_you_re_going.mp3", HomeActivity.dir + "here_if_you_re_going.mp3", "music/icons/img_here_if_you_re_going.png", 37000));
        resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3", HomeActivity.dir + "corporate_mellow_groove.mp3", "music/icons/img_corporate_mellow_groove.png", 26000));
        resList.add(initItem("Stay", "music/stay.mp3", HomeActivity.dir + "stay.mp3", "music/icons/img_stay.png", 31000));
        resList.add(initItem("Behind", "music/behind_closed_doors.mp3", HomeActivity.dir + "behind_closed_doors.mp3", "music/icons/img_behind_closed_doors.png", 30000));
        resList.add(initItem("Do it right", "music/Do_It_Right.mp3", HomeActivity.dir + "Do_It_Right.mp3", "music/icons/img_do_it_right.png", 31000));
    }

    private MusicRes initItem(String name, String assetPath, String nativePath, String iconPath, int time) {
        MusicRes r = new MusicRes();
        r.setContext(context);
        r.setMusicName(name);
        r.setMusicAssetsPath(assetPath);
        r.setMusicNativePath(nativePath);
        // Stored unchanged from the last initItem argument; the tracks pass values from 15000 to
        // 37000.
        r.setMusicTotalTime(time);
        r.setIconFileName(iconPath);
        r.setIconType(WBRes.LocationType.ASSERT);
        return r;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in getRes and
     * getCount.
     */
    public List<MusicRes> getResList() {
        return resList;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Returns null for any name; only index lookup yields a track.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

}
