/*
 * Adds a second, full-size image to a picker item, with its own file name and location type. The
 * image is decoded on each call to getLocalImageBitmap, so callers that need it again must keep
 * the Bitmap themselves.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A picker item that also has a full-size image besides its icon.
 */
public class WBImageRes extends WBRes {

    protected String imageFileName;
    protected LocationType imageType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    /** The image decoded from its asset or file; null when it has none or it can't be read. */
    public Bitmap getLocalImageBitmap() {
        // An ASSERT image is read through getResources(), so setContext must have been called
        // first. A CACHE image is decoded with imageFileName as a device file path. RES, or a type
        // that was never set, yields null.
        if (imageType == LocationType.ASSERT) {
            return BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE) {
            return BitmapFactory.decodeFile(imageFileName);
        }
        return null;
    }
}
