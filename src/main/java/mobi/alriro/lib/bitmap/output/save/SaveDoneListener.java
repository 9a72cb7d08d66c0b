/*
 * Callback with two outcomes; saveImage calls one of them, once, for each save.
 */
package mobi.alriro.lib.bitmap.output.save;

import android.net.Uri;

/**
 * The result of SaveToSD: the saved file's path and Uri, or the error.
 */
public interface SaveDoneListener {
    void onSaveDone(String path, Uri uri);

    void onSavingException(Exception e);
}
