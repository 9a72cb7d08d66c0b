/*
 * Stand-in for the media picker library (vn.tungdx.mediapicker), which no registry serves: the
 * members the app uses, as a small working replacement.
 */
package vn.tungdx.mediapicker;

public interface CropListener {
    void onSuccess(MediaItem item);
}
