/*
 * Encodes a Bitmap into a timestamp-named file under a fixed folder on external storage, registers
 * it with the media scanner and reports the result through a SaveDoneListener. All of this runs on
 * the calling thread, and the listener is called before saveImage returns.
 */
package mobi.alriro.lib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * Writes bitmaps to the SD card.
 */
public class SaveToSD {

    /**
     * Writes the bitmap to a new file in dir, in the format (a PNG keeps transparency), lets the
     * media scanner know of it and reports its path and file Uri; errors go to onSavingException.
     */
    public static void saveImage(Context context, Bitmap bitmap, SaveDIR dir, Bitmap.CompressFormat format, SaveDoneListener listener) {
        File folder = new File(Environment.getExternalStorageDirectory(), AppContext.save_folder_name);
        // Any format other than PNG or JPEG, such as the WEBP variants, gets the .webp extension.
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = new File(folder, "img_" + System.currentTimeMillis() + extension);
        try {
            // mkdirs is tried only when the folder is missing, and a false result becomes an
            // IOException so that it takes the same error path as a failed write.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can't create " + folder);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality of 100. A false return from compress is
                // turned into an exception, so a half-encoded file is treated as a failure.
                if (!bitmap.compress(format, 100, out)) {
                    throw new IOException("can't encode " + file);
                }
            }
        } catch (Exception e) {
            // Removes a partly written or empty file so that a failed save leaves no file behind.
            // If the file was never created, delete simply returns false.
            file.delete();
            listener.onSavingException(e);
            return;
        }
        // The scan runs only after a successful write. Null MIME types make the scanner infer the
        // type from the extension, and no completion callback is needed.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        listener.onSaveDone(file.getAbsolutePath(), Uri.fromFile(file));
    }
}
