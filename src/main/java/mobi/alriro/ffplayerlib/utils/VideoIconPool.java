/*
 * A process-wide singleton that delivers square video thumbnails to a listener, posting each
 * result through the pool's Handler. getBitmap either posts a cached bitmap straight away, or has
 * a five-thread pool extract a frame with Util.getVideoThumbnail, centre-crop and scale it, store
 * it under its path and post it back. When the map holds more than poolSize entries, a call
 * recycles and empties the whole cache instead of serving the request. The non-caching branch does
 * the same work from a smaller source size and stores nothing.
 */
package mobi.alriro.ffplayerlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoIconPool {
    private final LinkedHashMap<String, Bitmap> map;
    /**
     * Overwritten to 256 in the constructor. The cache is cleared once it holds more than this,
     * that is, at 257 entries.
     */
    private int poolSize = 128;
    private static VideoIconPool pool;
    private boolean isCache = true;
    private Handler handler ;
    /**
     * One sixth of the screen width, computed once at construction.
     */
    private int bitmapSize;
    private ExecutorService executorService;

    private VideoIconPool() {
        map = new LinkedHashMap<>();
        // The Handler binds to the Looper of the thread that builds the singleton, so results are
        // delivered on that thread.
        handler = new Handler();
        bitmapSize = galleryMaxSize();
        poolSize = 256;
        executorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Lazily creates the singleton without synchronization. The first caller's thread fixes the
     * Handler's thread, and it must have a Looper.
     */
    public static VideoIconPool getSingleton() {
        if (pool == null) {
            pool = new VideoIconPool();
        }
        return pool;
    }

    /**
     * Returns true only when the call just cleared the cache; in that case the listener is not
     * called for this request. Otherwise it returns false, and the listener is called later on the
     * Handler's thread, possibly with null if extraction failed.
     */
    public synchronized boolean getBitmap(final Context context, final String path, final OnBitmapCropListener listener) {
        if (isCache) {
            // cache full: drop everything and let the caller retry
            if (map.size() > poolSize) {
                clear();
                return true;
            }

            // A cached bitmap that has been recycled counts as a miss and is generated again.
            final Bitmap bitmap = map.get(path);
            if (null != bitmap && !bitmap.isRecycled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap);
                    }
                });
            } else if (null != executorService) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        int d = 150;
                        // The source frame is 150 px, or 240 px on screens wider than 540 px.
                        if (ScreenInfoUtil.screenWidth(context) > 540) {
                            d = 240;
                        }
                        Bitmap videoBitmap = Util.getVideoThumbnail(path, d, d);
                        if (null != videoBitmap && !videoBitmap.isRecycled()) {
                            // The screen width is divided by 3 as an integer first. For example, a
                            // 1080 px screen gives 360 × 0.7 = 252 and a 720 px screen gives 168.
                            int size = Math.round(ScreenInfoUtil.screenWidth(context) / 3 * 0.7f);
                            Bitmap thumb = BitmapCrop.cropCenterScaleBitmap(videoBitmap, size, size);
                            videoBitmap.recycle();
                            videoBitmap = thumb;
                        }

                        // Uses the map's own lock, the same one clear() takes, because this runs
                        // on a worker thread outside getBitmap's lock on the pool.
                        synchronized (map) {
                            // A null result is stored as well, so a later call for the same path
                            // sees a miss and tries again.
                            map.put(path, videoBitmap);
                        }
                        final Bitmap rBitmap = videoBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(rBitmap);
                            }
                        });
                    }
                });
            }
        } else {
            if (null != executorService) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Smaller source sizes (100 or 180) than the caching branch.
                        int d = 100;
                        if (ScreenInfoUtil.screenWidth(context) > 540) {
                            d = 180;
                        }
                        Bitmap videoBitmap = Util.getVideoThumbnail(path, d, d);
                        if (null != videoBitmap && !videoBitmap.isRecycled()) {
                            int size = Math.round(ScreenInfoUtil.screenWidth(context) / 3 * 0.7f);
                            Bitmap thumb = BitmapCrop.cropCenterScaleBitmap(videoBitmap, size, size);
                            videoBitmap.recycle();
                            videoBitmap = thumb;
                        }

                        final Bitmap rBitmap = videoBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(rBitmap);
                            }
                        });
                    }
                });
            }
        }
        return false;
    }

    /**
     * Bitmaps handed to listeners earlier are recycled too, so holders must not draw them after
     * this.
     */
    public void clear() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * Reads AppContext.context, which must be set before the singleton is first created.
     */
    private int galleryMaxSize() {
        return ScreenInfoUtil.screenWidth(AppContext.context) / 6;
    }
}
