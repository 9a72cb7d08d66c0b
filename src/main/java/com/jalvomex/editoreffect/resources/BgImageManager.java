/*
 * A singleton WBManager whose fixed list is built once: the blur item, four colours, then two
 * asset images. Items are reached only by index, since lookup by name gives null and isRes false.
 * Colour items use a small subclass so that their icon is the same bitmap as their picture.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The backgrounds offered behind a photo or video that does not fill the canvas. Item 0 is the
 * default, the blurred picture itself (BlurBackgroundRes); then plain colours and images from
 * assets/background.
 */
public class BgImageManager implements WBManager {
    private static BgImageManager bgManager;
    private List<WBRes> resList;
    private Context context;

    /**
     * Built on the first call and kept for the process, on the application context.
     */
    public static BgImageManager getInstance(Context context) {
        if (bgManager == null)
            bgManager = new BgImageManager(context.getApplicationContext());
        return bgManager;
    }

    private BgImageManager(Context context) {
        this.context = context;
        resList = new ArrayList<>();
        BlurBackgroundRes blur = new BlurBackgroundRes();
        // The blur item gets only its name and an asset icon here; no image file or image type is
        // set for it.
        initItem(blur, "blur", "background/img_bg_blur.png");
        resList.add(blur);
        resList.add(initColorItem("white", Color.WHITE));
        resList.add(initColorItem("black", Color.BLACK));
        // Colours are ARGB with full alpha, so both are opaque.
        resList.add(initColorItem("pink", 0xFFFFC1E3));
        resList.add(initColorItem("blue", 0xFF90CAF9));
        resList.add(initImageItem("image01", "background/img_bg_01.png"));
        resList.add(initImageItem("image02", "background/img_bg_02.png"));
    }

    /**
     * Shared setup for items whose icon is an asset file, read from assets through
     * LocationType.ASSERT.
     */
    private void initItem(WBRes res, String name, String iconFileName) {
        res.setContext(context);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
    }

    private WBRes initColorItem(String name, int color) {
        ColorItemRes res = new ColorItemRes();
        res.setContext(context);
        res.setName(name);
        res.setColor(color);
        return res;
    }

    /**
     * The picture is also the icon.
     */
    private WBRes initImageItem(String name, String fileName) {
        BackgroundRes res = new BackgroundRes();
        initItem(res, name, fileName);
        // The same asset serves as both image and icon.
        res.setImageFileName(fileName);
        res.setImageType(WBRes.LocationType.ASSERT);
        return res;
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

    /**
     * A colour background whose icon is a tile of its colour.
     */
    private static class ColorItemRes extends ColorBackgroundRes {
        @Override
        public Bitmap getIconBitmap() {
            return getLocalImageBitmap();
        }
    }
}
