/*
 * Stand-in for the media picker library (vn.tungdx.mediapicker), which no registry serves: the
 * members the app uses, as a small working replacement.
 */
package vn.tungdx.mediapicker;

import java.util.List;

/** Told by the picker's grid when its selection changes. */
public interface MediaSelectedListener {
    void onHasNoSelected();

    void onHasSelected(List<MediaItem> mediaSelectedList);
}
