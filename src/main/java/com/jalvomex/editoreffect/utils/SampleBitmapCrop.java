/*
 * Decodes a downsampled, orientation-corrected bitmap from a file or content URI. CropItemImage
 * first works out the rotation in degrees from EXIF data or the content provider, then builds
 * decode options, decodes a reduced copy through sampledBitmapFromStream and rotates it when
 * needed. Any failure yields null rather than an exception.
 */
package com.jalvomex.editoreffect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class SampleBitmapCrop {

    /**
     * 通过全路径裁剪出小图
     */
    public static Bitmap CropItemImage(Context context, Uri data_uri,
                                       int min_size) {
        // -1 marks an unknown rotation; it and 0 both skip the rotate step.
        int orientation = -1;

        String scheme = data_uri.getScheme();

        if (scheme != null) {
            // For file URIs the EXIF orientation tag is read from the path and turned into
            // degrees; any error leaves the rotation unknown.
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    String path = data_uri.getPath();
                    ExifInterface exifInterface = new ExifInterface(path);
                    int o = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    orientation = (int) BitmapUtil
                            .exifOrientationToDegrees(o);
                } catch (Exception ex) {
                }
            } else if (scheme.equalsIgnoreCase("content")) {
                // For content URIs the provider lookup is tried first, and only if it throws is
                // the EXIF tag read from a resolved file path.
                try {
                    orientation = BitmapUtil.getOrientation(context, data_uri);
                } catch (Exception ex) {
                    try {
                        String path = BitmapUtil.imagelPathFromURI(
                                context, data_uri);
                        ExifInterface exifInterface = new ExifInterface(path);
                        int o = exifInterface
                                .getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                        orientation = (int) BitmapUtil
                                .exifOrientationToDegrees(o);
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }

                }
            }
        }

        Bitmap bitmap = null;
        try {
            InputStream in;
            in = context.getContentResolver().openInputStream(data_uri);
            // Options are built from one stream and the image is decoded from a fresh one, because
            // a stream already read cannot be rewound.
            BitmapFactory.Options option = BitmapUtil.optionOfBitmapFromStream(context
                    .getContentResolver().openInputStream(data_uri));
            in.close();
            in = context.getContentResolver().openInputStream(data_uri);
            Bitmap sampledBitmap = sampledBitmapFromStream(in, option, min_size,
                    min_size);
            in.close();
            if (orientation != -1 && orientation != 0) {
                Matrix matrix = new Matrix();
                // The pivot is the bottom-right corner; createBitmap moves the rotated pixels into
                // a bitmap sized to fit, so the pivot does not shift the output.
                matrix.setRotate(orientation, sampledBitmap.getWidth(),
                        sampledBitmap.getHeight());
                Bitmap rotated = Bitmap.createBitmap(sampledBitmap, 0, 0,
                        sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                // createBitmap can return the source itself when nothing changes, so the source is
                // recycled only when a new bitmap was made.
                if (rotated != sampledBitmap) {
                    if (!sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                }
                bitmap = rotated;
            } else {
                bitmap = sampledBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The caller passes min_size for both sides, so the sample factor targets a square box of that
     * side.
     */
    private static Bitmap sampledBitmapFromStream(InputStream is,
                                                  BitmapFactory.Options options, int reqWidth, int reqHeight) {
        options.inJustDecodeBounds = true;
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel with no alpha, half of ARGB_8888, so transparent areas
        // decode opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(is, null, options);
    }
}
