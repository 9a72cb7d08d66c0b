/*
 * Builds, once, the ordered list of touch animations. Each entry is a TouchAnimRes that pairs an
 * asset icon with the class of the animation part to use. getInstance creates the single instance
 * on its first call and the constructor fills resList; after that the list is only read. Callers
 * ask for getCount, fetch an entry with getRes(int) and read its class through
 * TouchAnimRes.getaClass, since lookup by name yields nothing.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.BalloonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BlueFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BoneAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BubbleAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CarrotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EighteenAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EmojisAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GlassAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldDotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldSnowAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoodAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthColorAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MusicNoteAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PetalAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PurpleFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RedHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TickerTapeAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TouchAnimManager implements WBManager {
    /**
     * Shared instance, created on first use and reused by every later call.
     */
    private static TouchAnimManager itemManager;
    /**
     * Declared as WBRes, but every entry added is a TouchAnimRes, so casting an entry from
     * getRes(int) to TouchAnimRes holds for this list.
     */
    private List<WBRes> resList;
    /**
     * Stored from the first getInstance call and handed to each entry.
     */
    private Context context;

    /**
     * Lazily creates the instance; the Context passed on later calls is ignored.
     */
    public static TouchAnimManager getInstance(Context context) {
        if (itemManager == null)
            itemManager = new TouchAnimManager(context);
        return itemManager;
    }

    private TouchAnimManager(Context context) {
        this.context = context;
        resList = new ArrayList<>();

        // Order fixes the index callers see and does not follow the names: index 0 is "ta19",
        // "ta1" sits at index 8, and "ta7" is followed by "ta9" because "ta8" sits at index 6.
        resList.add(initAssetItem("ta19", "touchanim/icons/img_touch_icon_26.png", RoseAnimPart.class));
        resList.add(initAssetItem("ta23", "touchanim/icons/img_touch_icon_30.png", MusicNoteAnimPart.class));
        resList.add(initAssetItem("ta24", "touchanim/icons/img_touch_28.png", CarrotAnimPart.class));
        resList.add(initAssetItem("ta25", "touchanim/icons/img_touch_30.png", FlowerAnimPart.class));
        resList.add(initAssetItem("ta26", "touchanim/icons/img_touch_31.png", GoodAnimPart.class));
        resList.add(initAssetItem("ta20", "touchanim/icons/img_touch_icon_25.png", MouthColorAnimPart.class));
        resList.add(initAssetItem("ta8", "touchanim/icons/img_touch_icon_18.png", PurpleFireAnimPart.class));
        resList.add(initAssetItem("ta22", "touchanim/icons/img_touch_icon_27.png", EmojisAnimPart.class));
        resList.add(initAssetItem("ta1", "touchanim/icons/img_touch_icon_16.png", ColorHeartAnimPart.class));
        resList.add(initAssetItem("ta2", "touchanim/icons/img_touch_icon_20.png", RedHeartAnimPart.class));
        resList.add(initAssetItem("ta3", "touchanim/icons/img_touch_icon_21.png", EighteenAnimPart.class));
        resList.add(initAssetItem("ta4", "touchanim/icons/img_touch_icon_24.png", ColorStarAnimPart.class));
        resList.add(initAssetItem("ta5", "touchanim/icons/img_touch_icon_22.png", GoldSnowAnimPart.class));
        resList.add(initAssetItem("ta6", "touchanim/icons/img_touch_icon_23.png", GoldDotAnimPart.class));
        resList.add(initAssetItem("ta7", "touchanim/icons/img_touch_icon_03.png", FireAnimPart.class));
        resList.add(initAssetItem("ta9", "touchanim/icons/img_touch_icon_19.png", BlueFireAnimPart.class));
        resList.add(initAssetItem("ta10", "touchanim/icons/img_touch_icon_13.png", GlassAnimPart.class));
        resList.add(initAssetItem("ta11", "touchanim/icons/img_touch_icon_11.png", BoneAnimPart.class));
        resList.add(initAssetItem("ta12", "touchanim/icons/img_touch_icon_01.png", BalloonAnimPart.class));
        resList.add(initAssetItem("ta13", "touchanim/icons/img_touch_icon_02.png", BubbleAnimPart.class));
        resList.add(initAssetItem("ta14", "touchanim/icons/img_touch_icon_04.png", HeartAnimPart.class));
        resList.add(initAssetItem("ta15", "touchanim/icons/img_touch_icon_05.png", MouthAnimPart.class));
        resList.add(initAssetItem("ta16", "touchanim/icons/img_touch_icon_06.png", PetalAnimPart.class));
        resList.add(initAssetItem("ta17", "touchanim/icons/img_touch_icon_07.png", StarAnimPart.class));
        resList.add(initAssetItem("ta18", "touchanim/icons/img_touch_icon_08.png", TickerTapeAnimPart.class));
    }

    /**
     * Same shape as the Class overload in FrameItemMananger; it returns the TouchAnimRes typed as
     * WBRes.
     */
    private WBRes initAssetItem(String name, String iconFileName, Class aClass) {
        TouchAnimRes r = new TouchAnimRes();
        r.setContext(context);
        r.setName(name);
        r.setaClass(aClass);
        r.setIconFileName(iconFileName);
        // The icon is read from assets by TouchAnimRes.getIconBitmap.
        r.setIconType(WBRes.LocationType.ASSERT);
        return r;
    }

    @Override
    public int getCount() {
        // 25 entries, fixed after construction.
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // An index outside 0 to getCount() minus 1 makes List.get throw IndexOutOfBoundsException.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Returns null whatever the name.
        return null;
    }

    @Override
    public boolean isRes(String name) {
        // Returns false for every name, in line with getRes(String).
        return false;
    }

}
