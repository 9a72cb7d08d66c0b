/*
 * Builds the list of sticker resources for one sticker category by scanning the app's assets under
 * stickers/. The constructor picks a loader from the type: still-image categories list one folder
 * and wrap each file as an image sticker, while animated categories pair an icon folder with an
 * animation folder by index. Every loader appends to one list, which the WBManager methods then
 * expose by count and position. Each sticker gets a display width of a sixth of the screen width
 * unless its type asks for a third.
 */
package com.jalvomex.editoreffect.resources;

import android.content.Context;

import com.jalvomex.editoreffect.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 *
 *贴纸管理器
 */
public class VideoStickerManager implements WBManager{
	/**
	 * Filled only during construction; entries keep the asset listing order, which is what
	 * getRes(int) indexes.
	 */
	private List<VideoStickerRes> res_list;
    private Context context;
    private StickerTypeEnum type;

    public VideoStickerManager(Context context,StickerTypeEnum type) {
        this.context=context;
        res_list=new ArrayList<VideoStickerRes>();
        this.type=type;
        // Types with no branch here, such as DIY, leave the list empty, so getCount returns 0.
        if(type==StickerTypeEnum.EMOJI){
            loadImageSticker("emoji");
        }else if(type==StickerTypeEnum.GIFEMOJI){
            loadGifSticker("emoji_gif","gif_emoji");
        }else if(type==StickerTypeEnum.GIFLIGHT){
            // A third of the screen width: on a 1080 pixel wide screen 1080/3.0 rounds to 360,
            // twice the default of 180.
            loadGifSticker("light_gif","gif_light",Math.round(ScreenInfoUtil.screenWidth(context)/3.0F));
        }else if(type==StickerTypeEnum.GIFTHUGLIFE){
            loadGifSticker("thug_life_gif","gif_thug_life",Math.round(ScreenInfoUtil.screenWidth(context)/3.0F));
        }else if(type==StickerTypeEnum.FIRE){
            loadImageSticker("fire",Math.round(ScreenInfoUtil.screenWidth(context)/3.0F));
        }else if(type==StickerTypeEnum.GIFCMOJI){
            loadGifSticker("cmoji_gif","gif_cmoji");
        }else if(type==StickerTypeEnum.GIFLOVEDAY){
            loadGifSticker("loveday_gif","gif_loveday");
        }else if(type==StickerTypeEnum.LOVEDAY1){
            loadImageSticker("loveday_1");
        }else if(type==StickerTypeEnum.LOVEDAY2){
            loadImageSticker("loveday_2");
        }else if(type==StickerTypeEnum.PMOJI){
            loadImageSticker("pmoji");
        }else if(type==StickerTypeEnum.QMOJI){
            loadGifSticker("qmoji_gif","gif_qmoji");
        }else if(type==StickerTypeEnum.RAINBOW){
            loadImageSticker("rainbow");
        }else if(type==StickerTypeEnum.UNICORN){
            loadImageSticker("unicorn");
        }else if(type==StickerTypeEnum.SUNGLASSES){
            loadImageSticker("sunglasses");
        }else if(type==StickerTypeEnum.MOTHERSDAY){
            loadGifSticker("mothersday","gif_mothersday");
        }else if(type==StickerTypeEnum.MOTHERSDAY_1){
            loadImageSticker("mothersday_1");
        }else if(type==StickerTypeEnum.MOTHERSDAY_2){
            loadImageSticker("mothersday_2");
        }
    }


    /**
     * Default width is a sixth of the screen, e.g. 1080/6.0 rounds to 180.
     */
    private void loadImageSticker(String key){
        loadImageSticker(key,Math.round(ScreenInfoUtil.screenWidth(context)/6.0F));
    }


    private void loadImageSticker(String key,int showWidth){
        try {
            // Image stickers sit directly under stickers/<key>, and each file name becomes part of
            // the resource name, so key fire and file a.png give fire_a.png in group fire.
            String[] iconPic = context.getAssets().list("stickers/"+key);
            for(int i=0;i<iconPic.length;i++){
                String iconName=iconPic[i];
                res_list.add(initResItem(context,key,key+"_"+iconName,"stickers/"+key+"/"+iconName,showWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadGifSticker(String key,String folderName){
        loadGifSticker(key,folderName,Math.round(ScreenInfoUtil.screenWidth(context)/6.0F));
    }


    /**
     * Animated stickers go into group gif_<key> and are named <key>_0, <key>_1 and so on by
     * position, not by file name.
     */
    private void loadGifSticker(String key,String folderName,int showWidth){
        try {
            int index=0;
            String[] iconPic = context.getAssets().list("stickers/"+folderName+"/icon");
            String[] effectPic = context.getAssets().list("stickers/"+folderName+"/gif");

            // The loop runs over the animation files and takes the icon at the same index, so the
            // icon folder must list at least as many entries in matching order; an index past the
            // icon array throws ArrayIndexOutOfBoundsException, which the IOException handler does
            // not catch.
            for(int i=0;i<effectPic.length;i++){
                String icon=iconPic[i];
                String gif=effectPic[i];
                res_list.add(initResItem(context,"gif_"+key,key+"_"+index,
                        "stickers/"+folderName+"/icon/"+icon,
                        "stickers/"+folderName+"/gif/"+gif,showWidth));
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    private VideoStickerRes initResItem(Context context, String groupName, String key, String iconPath, String gifPath, int showWidth) {
        // The animation path picks the resource type: a path containing webp anywhere, in a folder
        // or a file name, gives a WebP sticker; any other path gives a GIF sticker.
        if(gifPath.contains("webp")){
            WebpStickerRes gs=new WebpStickerRes();
            gs.setContext(context);
            gs.setName(key);
            gs.setGroupName(groupName);
            gs.setWebpPath(gifPath);
            gs.setIconType(WBRes.LocationType.ASSERT);
            gs.setIconFileName(iconPath);
            gs.setShowWidth(showWidth);
            return gs;
        }else{
            GifStickerRes gs=new GifStickerRes();
            gs.setContext(context);
            gs.setName(key);
            gs.setGroupName(groupName);
            gs.setGifPath(gifPath);
            gs.setIconType(WBRes.LocationType.ASSERT);
            gs.setIconFileName(iconPath);
            gs.setShowWidth(showWidth);
            return gs;
        }

    }

    /**
     * Image stickers set an image file rather than an icon; both paths are resolved from assets.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String key, String imagePath, int showWidth) {
        VideoStickerRes is=new ImgStickerRes();
        is.setContext(context);
        is.setName(key);
        is.setImageType(WBRes.LocationType.ASSERT);
        is.setImageFileName(imagePath);
        is.setGroupName(groupName);
        is.setShowWidth(showWidth);
        return is;
    }

    /**
     * Name lookup is not supported: it always reports no match, so callers must go by position.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public int getCount() {
        return res_list.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to getCount()-1.
     */
    @Override
    public WBRes getRes(int position) {
        return res_list.get(position);
    }

    public StickerTypeEnum getType() {
        return type;
    }
}
