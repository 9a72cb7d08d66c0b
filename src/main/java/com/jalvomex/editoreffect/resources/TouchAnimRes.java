/*
 * Touch animation entry that holds the animation part class and loads its icon from assets.
 */
package com.jalvomex.editoreffect.resources;

import android.graphics.Bitmap;

import com.jalvomex.editoreffect.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;

public class TouchAnimRes extends WBRes {
    /**
     * Raw Class, stored unchecked.
     */
    private Class aClass;

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }

    public Class getaClass() {
        return aClass;
    }

    @Override
    public Bitmap getIconBitmap() {
        // With RightVideoApplication.isMediumPhone set, the loader gets an extra argument of 2;
        // otherwise the two-argument call is used.
        if (RightVideoApplication.isMediumPhone){
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName, 2);
        }else {
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
        }
    }
}
