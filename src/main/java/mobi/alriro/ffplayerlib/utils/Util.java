/*
 * Makes a preview bitmap from a video file. The retriever reads the frame at time zero and is
 * released in every case, and the frame is then shrunk to fit the box, keeping its ratio.
 */
package mobi.alriro.ffplayerlib.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class Util {

    /**
     * The first frame of the video, decoded by Android and scaled down to fit width x height;
     * null when Android can't decode the file.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether the read worked or threw, so the native retriever is always freed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        // Example: a 1920x1080 frame for a 320x240 box gives min(0.167, 0.222) = 0.167, which
        // scales it to 320x180.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // The frame is never enlarged; one already inside the box comes back as read.
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back its input when the size is unchanged, so the original
        // is recycled only when it is a separate object.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
