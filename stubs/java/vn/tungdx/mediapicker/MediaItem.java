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

    private final String uriOrigin;

    /** type (PHOTO) is not kept: nothing reads it back. */
    public MediaItem(int type, Uri uriOrigin) {
        this.uriOrigin = uriOrigin.toString();
    }

    public Uri getUriOrigin() {
        return Uri.parse(uriOrigin);
    }
}
