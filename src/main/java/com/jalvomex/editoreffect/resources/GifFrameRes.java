/*
 * Image resource that also carries a frame asset path and loads its own icon from either an
 * Android resource id or an asset file.
 */
package com.jalvomex.editoreffect.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;

public class GifFrameRes extends WBImageRes {
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    @Override
    public Bitmap getIconBitmap() {
        // With no file name and an id of -1 there is nothing to load, so null is returned before
        // the type is checked.
        if (iconFileName == null && iconID == -1)
            return null;
        if (iconType == LocationType.RES)
            return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        else if(iconType == LocationType.ASSERT)
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName,
                    2);
        else
            return null;
    }


}
