/*
 * Stand-in for the media picker library (vn.tungdx.mediapicker), which no registry serves: the
 * members the app uses, as a small working replacement.
 */
package vn.tungdx.mediapicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a picker may select. Serializable, so it can travel in fragment arguments. */
public class MediaOptions implements Serializable {
    private boolean canSelectMultiPhoto;
    private boolean canSelectMultiVideo;
    private boolean canSelectBothPhotoVideo;
    private List<MediaItem> mediaListSelected = new ArrayList<>();

    private MediaOptions() {
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    public boolean canSelectBothPhotoVideo() {
        return canSelectBothPhotoVideo;
    }

    /** Items shown as already selected. */
    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    public static class Builder {
        private final MediaOptions options = new MediaOptions();

        public Builder canSelectMultiPhoto(boolean can) {
            options.canSelectMultiPhoto = can;
            return this;
        }

        public Builder canSelectMultiVideo(boolean can) {
            options.canSelectMultiVideo = can;
            return this;
        }

        public Builder canSelectBothPhotoVideo() {
            options.canSelectBothPhotoVideo = true;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> list) {
            options.mediaListSelected = new ArrayList<>(list);
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
