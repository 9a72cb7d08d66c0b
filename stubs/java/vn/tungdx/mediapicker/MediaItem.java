/*
 * Stand-in for the media picker library (vn.tungdx.mediapicker), which no registry serves: the
 * members the app uses, as a small working replacement.
 */
package vn.tungdx.mediapicker;

import android.net.Uri;

import java.io.Serializable;

/** A picked photo or video. */
public class MediaItem implements Serializable {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private final int type;
    private final String uriOrigin;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin.toString();
    }

    public Uri getUriOrigin() {
        return Uri.parse(uriOrigin);
    }
}
