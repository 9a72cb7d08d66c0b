/*
 * Carries the settings of a filter or colour-adjustment resource: a colour, an integer filter
 * type, filter paths and a GPU filter type. It also loads the resource's icon bitmap.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * 滤镜,调色的素材
 */
public class FilterRes extends WBRes{
    private int color;
    private int filterType;
    private String[] filterPaths;
    private GPUFilterType gpuFilterType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String[] getFilterPaths() {
        return filterPaths;
    }

    public void setFilterPaths(String[] filterPaths) {
        this.filterPaths = filterPaths;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    public Bitmap getIconBitmap() {
        if(iconFileName==null&&iconID==-1){
            return null;
        }
        if(iconType== LocationType.RES){
            return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        }else if(iconType== LocationType.ASSERT){
            Bitmap b;
            // On AppContext.isMediumPhone devices the asset overload with the extra argument 2 is
            // used; other devices use the two-argument overload.
            if(AppContext.isMediumPhone){

                b= BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName,2);
            }else{
                b=BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
            }
            return b;
        }
        return null;
    }
}
