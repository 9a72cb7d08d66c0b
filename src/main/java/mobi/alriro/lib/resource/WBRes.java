/*
 * Describes one picker item by a name and an icon location. The icon is decoded on each
 * getIconBitmap call from an Android resource or an asset, depending on iconType. The context set
 * through setContext is shared by every read that goes through getResources, so it must be set
 * before any bitmap is requested.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * One item of a picker list (sticker, music, filter, frame, background…): a name and an icon
 * that lives in the app's resources, its assets or a file on the device.
 */
public class WBRes {

    /** Where a file or id points: an Android resource, an asset path, or a file on the device. */
    public enum LocationType {
        RES, ASSERT, CACHE
    }

    protected Context context;
    protected String name;
    protected String iconFileName;
    /**
     * Starts at -1, meaning no resource; it is read only when iconType is RES, and this class
     * gives it no setter.
     */
    protected int iconID = -1;
    protected LocationType iconType;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // Throws NullPointerException when setContext has not been called, because context is
        // null.
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /** The icon decoded from its location; null when it has none. */
    public Bitmap getIconBitmap() {
        // A CACHE icon falls through to null here, unlike WBImageRes, which does decode CACHE
        // images.
        if (iconType == LocationType.RES) {
            return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
        }
        return null;
    }
}
