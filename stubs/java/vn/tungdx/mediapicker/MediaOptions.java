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
    private List<MediaItem> mediaListSelected = new ArrayList<>();

    private MediaOptions() {
    }

    /** Items shown as already selected. */
    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    public static class Builder {
        private final MediaOptions options = new MediaOptions();

        /** The picker grid picks photos only, so the kinds it may pick are not kept. */
        public Builder canSelectMultiPhoto(boolean can) {
            return this;
        }

        public Builder canSelectMultiVideo(boolean can) {
            return this;
        }

        public Builder canSelectBothPhotoVideo() {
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
