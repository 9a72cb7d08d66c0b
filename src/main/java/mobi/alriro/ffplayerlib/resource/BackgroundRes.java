package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A background behind a video or picture that does not fill the frame: an image, a colour
 * (ColorBackgroundRes) or the blurred picture itself (BlurBackgroundRes).
 */
public class BackgroundRes extends WBImageRes {
}
