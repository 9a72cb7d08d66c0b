/*
 * Image sticker resource that records when it was added and loads its bitmaps from resources,
 * assets or a cached file, depending on the image or icon location type.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class ImgStickerRes extends VideoStickerRes {

    private long addTime;

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getAddTime() {
        return addTime;
    }

    /**
     * Icons always come from assets, with sample size 4 on AppContext.isMediumPhone devices and 2
     * otherwise.
     */
    @Override
    public Bitmap getIconBitmap() {
        int sampleSize = 2;
        if (AppContext.isMediumPhone) {
            sampleSize = 4;
        }
        return BitmapUtil.getImageFromAssetsFile(getResources(), getImageFileName(), sampleSize);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // Picks the source by imageType. RES decodes iconID from resources, and ASSERT decodes
        // imageFileName from assets, with the extra argument 2 on medium phones. Otherwise, a
        // CACHE icon type decodes the icon file path from disk with inSampleSize 3, and anything
        // else falls to the parent.
        if (imageType == null) {
            return null;
        }
        if (imageType == LocationType.RES) {
            return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        } else if (imageType== LocationType.ASSERT) {
            Bitmap b;
            if (AppContext.isMediumPhone) {
                b = BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName, 2);
            } else {
                b = BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName);
            }
            return b;
        }
        if (iconType== LocationType.CACHE) {//自定义贴纸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(getIconFileName(), options);
        }
        return super.getLocalImageBitmap();
    }


    /**
     * Decodes the custom sticker file at getIconFileName() only when imageType is CACHE, using the
     * same decode options; any other location type gives null.
     */
    public Bitmap getDiyIconBitmap() {
        if (imageType== LocationType.CACHE) {//自定义贴纸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(getIconFileName(), options);
        }
        return null;
    }
}
