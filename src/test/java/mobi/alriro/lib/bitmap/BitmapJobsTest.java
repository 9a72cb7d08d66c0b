/*
 * Tests several bitmap jobs: saving to the app folder through SaveToSD, the named cache in
 * BitmapIoCache, icon and image decoding for resource items, the asynchronous photo crop that
 * returns its result on the UI thread, drawing a recycled bitmap in IgnoreRecycleImageView, and
 * Vector2D's angle. Inputs are made at run time, as solid bitmaps and as JPEGs that writeJpeg
 * saves to the cache folder with an EXIF orientation. Asynchronous results land in a two-slot
 * array, holding the bitmap and then the calling thread, which awaitOnMainLooper waits on while
 * running the main looper.
 */
package mobi.alriro.lib.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalvomex.editoreffect.resources.GifFrameRes;
import com.jalvomex.editoreffect.resources.TouchAnimRes;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.output.save.SaveDIR;
import mobi.alriro.lib.bitmap.output.save.SaveDoneListener;
import mobi.alriro.lib.bitmap.output.save.SaveToSD;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sticker.util.Vector2D;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

@RunWith(RobolectricTestRunner.class)
public class BitmapJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As CutoutLayout.saveResultToNative: a PNG in the app folder, transparency kept, path reported. */
    @Test
    public void saveToSdWritesTheFileAndReportsItsPath() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // Half-alpha red, so a PNG that keeps transparency reads back with alpha 0x80.
        bitmap.eraseColor(0x80FF0000);
        // Slot 0 takes the reported path, and slot 1 any exception.
        final Object[] result = new Object[2];
        SaveDoneListener listener = new SaveDoneListener() {
            @Override
            public void onSaveDone(String path, Uri uri) {
                result[0] = path;
            }

            @Override
            public void onSavingException(Exception e) {
                result[1] = e;
            }
        };
        SaveToSD.saveImage(context, bitmap, SaveDIR.APPDIR, Bitmap.CompressFormat.PNG, listener);
        // The result is read straight after the call, so the listener has already run by the time
        // saveImage returns.
        String path = (String) result[0];
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppContext.save_folder_name), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(30, saved.getWidth());
        // Shifting right by 24 with >>> takes the alpha byte as an unsigned value.
        assertEquals(0x80, saved.getPixel(3, 3) >>> 24);

        // A recycled bitmap gets an exception and no path; the path slot is cleared first so a
        // stale path from the first save can't pass the check.
        bitmap.recycle();
        result[0] = null;
        SaveToSD.saveImage(context, bitmap, SaveDIR.APPDIR, Bitmap.CompressFormat.PNG, listener);
        assertNull(result[0]);
        assertTrue(result[1] instanceof Exception);
    }

    /** As CropPicActivity → PicActivity: a frame put under a name comes back, as a new RGB_565 bitmap, until removed. */
    @Test
    public void bitmapCacheGivesBackThePutBitmapByName() {
        Bitmap frame = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // The bitmap's hash code only serves as a unique name.
        String name = String.valueOf(frame.hashCode());
        BitmapIoCache.putJPG(name, frame);
        Bitmap back = BitmapIoCache.getBitmap565(name);
        assertEquals(50, back.getWidth());
        assertEquals(40, back.getHeight());
        assertEquals(Bitmap.Config.RGB_565, back.getConfig());
        BitmapIoCache.remove(name);
        // After remove, the same name gives null.
        assertNull(BitmapIoCache.getBitmap565(name));
    }

    /** Picker items load their icons from assets (full or sampled) and images from a device file; a missing one is null. */
    @Test
    public void resourceIconsAndImagesDecodeFromAssetsAndFiles() throws Exception {
        TouchAnimRes touch = new TouchAnimRes();
        touch.setContext(context);
        touch.setIconType(WBRes.LocationType.ASSERT);
        touch.setIconFileName("rate_pics/rate_pic.png");
        // TouchAnimRes decodes the asset at full size, 64 wide, and gives null for a missing asset
        // name.
        assertEquals(64, touch.getIconBitmap().getWidth());
        touch.setIconFileName("rate_pics/none.png");
        assertNull(touch.getIconBitmap());

        GifFrameRes frame = new GifFrameRes();
        frame.setContext(context);
        // With no icon type set yet, GifFrameRes has no icon.
        assertNull(frame.getIconBitmap());
        frame.setIconType(WBRes.LocationType.ASSERT);
        frame.setIconFileName("rate_pics/rate_pic.png");
        // The same asset comes back sampled, 16 high.
        assertEquals(16, frame.getIconBitmap().getHeight());

        File file = writeJpeg("item.jpg", 24, 12, ExifInterface.ORIENTATION_NORMAL);
        // With the CACHE type, the image file name is a full path on the device.
        frame.setImageType(WBRes.LocationType.CACHE);
        frame.setImageFileName(file.getPath());
        assertEquals(24, frame.getLocalImageBitmap().getWidth());
    }

    /** The picked photo comes back sampled to the size and turned upright by its EXIF orientation, on the UI thread. */
    @Test
    public void asyncCropDeliversTheUprightSampledBitmapOnTheUiThread() throws Exception {
        File file = writeJpeg("photo.jpg", 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        final Object[] result = new Object[2];
        // Asks for the photo at size 100; the listener records the bitmap and the thread it ran
        // on.
        AsyncBitmapCropExecute.asyncBitmapCrop(context, Uri.fromFile(file), 100, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                result[0] = bitmap;
                result[1] = Thread.currentThread();
            }
        });
        awaitOnMainLooper(result);
        assertSame(Looper.getMainLooper().getThread(), result[1]);
        // Traced: the 400 x 200 file, turned upright by its 90° tag, stands 200 x 400, and at size
        // 100 it comes back 100 x 200, halved on each side.
        assertEquals(100, ((Bitmap) result[0]).getWidth());
        assertEquals(200, ((Bitmap) result[0]).getHeight());
    }

    /** A Uri that can't be read still calls back (with null) on the UI thread, so CropPicActivity's progress dialog closes. */
    @Test
    public void asyncCropCallsBackOnTheUiThreadAlsoOnFailure() throws Exception {
        // Slot 0 starts as a non-null marker, so the assertNull below proves the listener ran with
        // null rather than never running.
        final Object[] result = {"not called", null};
        AsyncBitmapCrop23 crop = new AsyncBitmapCrop23();
        crop.setData(context, Uri.fromFile(new File(context.getCacheDir(), "missing.jpg")), 100);
        crop.setOnBitmapCropListener(new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                result[0] = bitmap;
                result[1] = Thread.currentThread();
            }
        });
        // No file exists at that Uri, so the decode fails.
        crop.execute();
        awaitOnMainLooper(result);
        assertNull(result[0]);
        assertSame(Looper.getMainLooper().getThread(), result[1]);
    }

    /** A list thumbnail whose bitmap a pool recycled is skipped when drawn instead of crashing the draw. */
    @Test
    public void ignoreRecycleImageViewDrawsARecycledBitmapAsNothing() {
        IgnoreRecycleImageView view = new IgnoreRecycleImageView(context);
        Bitmap thumb = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(thumb);
        view.layout(0, 0, 10, 10);
        thumb.recycle();
        Bitmap out = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // 0 is fully transparent, meaning the recycled bitmap drew nothing and the draw did not
        // throw.
        assertEquals(0, out.getPixel(5, 5));
    }

    /** DrawStickerView's rotate gesture: the angle from the old to the new touch, both taken from the centre, turns one onto the other. */
    @Test
    public void vectorAngleTurnsTheOldTouchOntoTheNew() {
        Vector2D centre = new Vector2D(100, 100);
        Vector2D p1 = new Vector2D(110, 100);
        // Both touches are made relative to the centre: p1 becomes (10, 0) and p2 becomes (0, 10).
        p1.sub(centre);
        Vector2D p2 = new Vector2D(100, 110);
        p2.sub(centre);
        Matrix matrix = new Matrix();
        // p2.angle(p1) gives the turn in radians from p1 to p2, here 90°; rotating (10, 0) by 90°
        // maps it to (0, 10), which matches p2 within 1e-4.
        matrix.postRotate((float) Math.toDegrees(p2.angle(p1)));
        float[] point = {p1.x, p1.y};
        matrix.mapPoints(point);
        assertEquals(p2.x, point[0], 1e-4);
        assertEquals(p2.y, point[1], 1e-4);
    }

    private File writeJpeg(String name, int width, int height, int orientation) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour; JPEG is lossy, so the tests check only sizes on these files, not pixels.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved JPEG afterwards, in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Runs the main looper until the listener set result[1] (its thread), or 10 s passed. */
    private static void awaitOnMainLooper(Object[] result) throws InterruptedException {
        // Idles the main looper every 5 ms until result[1] is set or 10 s pass; callbacks posted
        // to the looper run during each idle.
        long end = System.currentTimeMillis() + 10000;
        while (result[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse("no callback", result[1] == null);
    }
}
