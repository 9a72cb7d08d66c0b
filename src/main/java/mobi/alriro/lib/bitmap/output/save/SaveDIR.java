/*
 * Single-value enum that selects the destination folder passed to SaveToSD.saveImage.
 */
package mobi.alriro.lib.bitmap.output.save;

/**
 * Where SaveToSD writes: APPDIR is the app's folder on external storage, beside its videos.
 */
public enum SaveDIR {
    APPDIR
}
