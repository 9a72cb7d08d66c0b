/*
 * An animated sticker resource carrying the asset path of its animated WebP image, stored and
 * returned unchanged.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * An animated sticker stored as an animated WebP asset.
 */
public class WebpStickerRes extends VideoStickerRes {
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
