/*
 * Sticker group entry that pairs its asset icon with the VideoStickerManager that supplies that
 * group's stickers.
 */
package com.jalvomex.editoreffect.resources;

import android.graphics.Bitmap;

import com.jalvomex.editoreffect.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;

public class StickerGroupRes extends WBRes {
    private VideoStickerManager stickerManager;

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    @Override
    public Bitmap getIconBitmap() {
        // When RightVideoApplication.isMediumPhone is set, the three-argument loader is called
        // with 2; otherwise the two-argument one is used.
        if (RightVideoApplication.isMediumPhone){
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName,2);
        }else {
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
        }

    }
}
