/*
 * Static list of image sticker resources shared through direct field access.
 */
package com.jalvomex.editoreffect.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

public class StickerSwap {
    public static List<ImgStickerRes> resList=new ArrayList<ImgStickerRes>();
}
