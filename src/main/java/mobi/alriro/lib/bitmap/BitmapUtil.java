/*
 * Bitmap helpers that decode, resize, round, free and read orientation data. Sizing a decode takes
 * two steps. optionOfBitmapFromStream reads only the bounds and closes its stream.
 * calculateInSampleSize then turns those bounds into an inSampleSize for a second decode from a
 * fresh stream, such as getImageFromAssetsFile(res, name, sampleSize). Methods that return a new
 * bitmap leave the source to the caller to free. RecycleImageView frees a bitmap the view was
 * showing.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and freeing of bitmaps.
 */
public class BitmapUtil {

    /** The asset decoded, or null when it can't be read. */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        // A sample size of 1 decodes at full size.
        return getImageFromAssetsFile(res, fileName, 1);
    }

    /** The asset decoded at 1/sampleSize of its size, or null when it can't be read. */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
        // A null name returns null before the asset manager is asked to open anything.
        if (fileName == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder uses powers of two here, rounding other values down, and treats values below
        // 1 as 1. For example, 4 gives a quarter of the width and height, or 1/16 of the pixels.
        options.inSampleSize = sampleSize;
        // Try-with-resources closes the asset stream on every path. A null result comes either
        // from a read failure or from decodeStream, which returns null for data it cannot decode.
        try (InputStream in = res.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getImageFromResourceFile(Resources res, int id) {
        // decodeResource returns null when the resource cannot be decoded, and that null goes
        // straight to the caller.
        return BitmapFactory.decodeResource(res, id);
    }

    /** Detaches the view's bitmap and recycles it. */
    public static void RecycleImageView(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // Detached first so the view never draws a recycled bitmap, which would throw on the next
        // draw.
        view.setImageDrawable(null);
        // Only a BitmapDrawable gives up its bitmap; any other drawable is just detached.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A null or already recycled bitmap is left alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** A new mutable bitmap whose shorter side is minSize, keeping the ratio; src is kept. */
    public static Bitmap sampeMinZoomFromBitmap(Bitmap src, int minSize) {
        // Example: an 800x600 source with minSize 300 gives scale 300/600 = 0.5, so the result is
        // 400x300. A smaller source is enlarged the same way.
        float scale = (float) minSize / Math.min(src.getWidth(), src.getHeight());
        // Math.max keeps each side at least one pixel after rounding, since createBitmap rejects a
        // zero size.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source into the target rectangle.
        new Canvas(out).drawBitmap(src, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** A new ARGB_8888 copy of src with corners rounded by radius pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap src, int radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws the anti-aliased rounded rectangle first, to serve as the mask.
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the
        // rounded rectangle stay transparent. This only works because the mask is already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** MediaStore's orientation of a content Uri, in degrees. Throws when the Uri has none. */
    public static int getOrientation(Context context, Uri uri) {
        // The projection has a single column, so it is read at index 0. Try-with-resources closes
        // the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** The file path MediaStore keeps for a content Uri. */
    public static String imagelPathFromURI(Context context, Uri uri) {
        // Same single-column pattern as getOrientation. getString returns null when the row has no
        // DATA value.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static float exifOrientationToDegrees(int exifOrientation) {
        // Turns an ExifInterface orientation tag into degrees. Only the three rotation tags map to
        // nonzero values; the mirrored and transposed tags, and unknown values, give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Reads only the bounds (outWidth/outHeight) from the stream, then closes it. */
    public static BitmapFactory.Options optionOfBitmapFromStream(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode allocate no pixels and fill only outWidth and
        // outHeight. When the data cannot be read, these are -1.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed in every case, so the caller must open a new one for the real
            // decode.
            in.close();
        }
        return options;
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubles while halving again still leaves both sides at or above the request. Example:
        // 4000x3000 with a request of 1000x700 goes 2000x1500 (2), then 1000x750 (4). 500 is below
        // 1000, so 4 is returned. After a failed bounds read (-1), -1/2 is 0, so any positive
        // request returns 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
