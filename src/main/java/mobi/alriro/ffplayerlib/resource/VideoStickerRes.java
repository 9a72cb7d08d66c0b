/*
 * Describes a sticker resource: it adds a group name and a show width to the image resource and
 * loads its icon from an app resource id or an assets file, chosen by iconType.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * 视频贴纸
 */
public class VideoStickerRes extends WBImageRes {
    private int showWidth;//视图显示的宽度 占视图的比例大小

    private String groupName; //贴纸的分类的名称

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when neither icon source is set, or when the type is neither RES nor
        // ASSERT.
        if (iconFileName != null || iconID != -1) {
            if (iconType == WBRes.LocationType.RES) {
                return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
            } else if (iconType == WBRes.LocationType.ASSERT) {
                // Assets icons load downsampled by 2, or by 4 when AppContext.isMediumPhone is
                // set.
                int simpleSize = 2;//图片缩放比例
                if(AppContext.isMediumPhone){
                    simpleSize = 4;
                }
                return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName, simpleSize);
            }
        }
        return null;
    }
}
