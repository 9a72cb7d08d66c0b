package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * An image blended over a video part.
 */
public class BlendFilterRes extends WBImageRes {
}
