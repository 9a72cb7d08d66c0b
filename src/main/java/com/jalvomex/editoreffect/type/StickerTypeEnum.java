/*
 * Sticker categories; VideoStickerManager loads one asset group per value, except DIY, which has
 * no branch there.
 */
package com.jalvomex.editoreffect.type;

import java.io.Serializable;

public enum StickerTypeEnum implements Serializable{
    RAINBOW,
    UNICORN,
    SUNGLASSES,
    EMOJI,
    FIRE,
    GIFCMOJI,
    GIFEMOJI,
    GIFLIGHT,
    GIFLOVEDAY,
    GIFTHUGLIFE,
    LOVEDAY1,
    LOVEDAY2,
    PMOJI,
    QMOJI,
    MOTHERSDAY,
    MOTHERSDAY_1,
    MOTHERSDAY_2,
    DIY
}
