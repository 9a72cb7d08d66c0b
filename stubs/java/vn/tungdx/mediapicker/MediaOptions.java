/*
 * Stand-in for the media picker library (vn.tungdx.mediapicker), which no registry serves: the
 * members the app uses, as a small working replacement.
 */
package vn.tungdx.mediapicker;

import java.util.List;

/** What a picker may select. */
public class MediaOptions {
    private MediaOptions() {
    }

    public static class Builder {
        private final MediaOptions options = new MediaOptions();

        /** The picker grid picks photos only, so the kinds it may pick are not kept. */
        public Builder canSelectMultiPhoto(boolean can) {
            return this;
        }

        /**
         * This and canSelectBothPhotoVideo are ignored too, unlike the library's builder, which
         * records them.
         */
        public Builder canSelectMultiVideo(boolean can) {
            return this;
        }

        public Builder canSelectBothPhotoVideo() {
            return this;
        }

        /** The gallery's pages show the host's strip as the selection, so the list is not kept. */
        public Builder setMediaListSelected(List<MediaItem> list) {
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
