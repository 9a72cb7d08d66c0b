/*
 * Built by walking numbers from the stored last count down to 1, so index 0 is the newest. Numbers
 * with no stored path, already taken, or whose file is gone are skipped. Each sticker is an
 * ImgStickerRes that reads image and icon from the same file. keyList runs parallel to resList so
 * that removeRes can drop the path entry, and addRes picks up a sticker saved after construction.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import com.jalvomex.editoreffect.type.StickerTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The user's own (cutout) stickers, newest first. CutoutLayout saves each one as a PNG and records
 * it in the preferences: "diycount" holds the number of the last one and "diypath" maps each
 * number to its file. The type is the DIY tab's, the only one this manager serves.
 */
public class DiyStickerAssetsManager implements WBManager {
    private static final String DIYCOUNT = "diycount";
    private static final String DIYPATH = "diypath";
    private Context context;
    private List<ImgStickerRes> resList = new ArrayList<>();
    /**
     * The preference key of each item, in the same order.
     */
    private List<String> keyList = new ArrayList<>();

    public DiyStickerAssetsManager(Context context, StickerTypeEnum type) {
        this.context = context;
        // E.g. a count of "3" with file 2 deleted gives diy_3 at 0 and diy_1 at 1.
        for (int i = lastNumber(); i > 0; i--) {
            add(resList.size(), String.valueOf(i));
        }
    }

    private int lastNumber() {
        try {
            // A missing or unparsable count, null included, is caught and gives 0, so the list
            // stays empty.
            return Integer.decode(PreferencesUtil.get(context, DIYCOUNT, DIYCOUNT));
        } catch (Exception e) {
            return 0;
        }
    }

    private void add(int index, String key) {
        String path = PreferencesUtil.get(context, DIYPATH, key);
        // The keyList check keeps a number from being added twice, e.g. when addRes runs again
        // before any new save.
        if (path == null || keyList.contains(key) || !new File(path).exists()) return;
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(context);
        res.setName("diy_" + key);
        res.setGroupName("diy");
        res.setImageType(WBRes.LocationType.CACHE);
        res.setIconType(WBRes.LocationType.CACHE);
        res.setIconFileName(path);
        res.setImageFileName(path);
        // A third of the screen width, rounded, e.g. 1080 px gives 360.
        res.setShowWidth(Math.round(ScreenInfoUtil.screenWidth(context) / 3.0F));
        resList.add(index, res);
        keyList.add(index, key);
    }

    /**
     * Takes in the sticker saved last, at index 0.
     */
    public void addRes() {
        // Adds nothing if the last number is already listed or has no file.
        add(0, String.valueOf(lastNumber()));
    }

    /**
     * Forgets the sticker and deletes its file.
     */
    public void removeRes(int index) {
        // Both lists lose the same index, which keeps them parallel.
        String key = keyList.remove(index);
        new File(resList.remove(index).getIconFileName()).delete();
        // Only the path entry goes, and the count is left as it is, so later saves never reuse a
        // number.
        context.getSharedPreferences(DIYPATH, Context.MODE_PRIVATE).edit().remove(key).commit();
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
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
