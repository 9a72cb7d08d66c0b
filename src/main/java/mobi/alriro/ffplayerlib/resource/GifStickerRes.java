/*
 * An animated sticker resource carrying the asset path of its GIF, stored and returned unchanged.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * An animated sticker stored as a GIF asset.
 */
public class GifStickerRes extends VideoStickerRes {
    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
