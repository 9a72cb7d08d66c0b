/*
 * Stores bitmaps as files in a folder under the app cache. putJPG writes one, getBitmap or
 * getBitmap565 decodes it again, and remove deletes it. Every call finds the folder through file,
 * which creates the folder when it is missing.
 */
package mobi.alriro.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * Bitmaps kept on disk under a name, in the app's cache folder, so they can cross screens and
 * leave the heap. Each read decodes a new bitmap that the caller owns.
 */
public class BitmapIoCache {

    private static File file(String name) {
        File folder = new File(AppContext.context.getCacheDir(), "bitmap_io_cache");
        folder.mkdirs();
        return new File(folder, name);
    }

    public static void putJPG(String name, Bitmap bitmap) {
        File out = file(name);
        File part = new File(out.getPath() + ".part");
        // Writing to a .part file and renaming it afterwards means the name only points at a
        // finished file. On an IOException the partial file is left in place and nothing is
        // renamed. JPEG keeps no alpha.
        try (FileOutputStream os = new FileOutputStream(part)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        part.renameTo(out);
    }

    public static Bitmap getBitmap(String name) {
        return decode(name, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBitmap565(String name) {
        return decode(name, Bitmap.Config.RGB_565);
    }

    private static Bitmap decode(String name, Bitmap.Config config) {
        File in = file(name);
        // A missing file gives null, and so does a file that decodeFile cannot read.
        if (!in.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(in.getPath(), options);
    }

    public static void remove(String name) {
        file(name).delete();
    }
}
