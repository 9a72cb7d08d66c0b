/*
 * Robolectric tests for the cutout screen. start() writes a 400x300 picture, red on the left half
 * and blue on the right, to the cache and opens CutoutActivity on its file uri. One test traces a
 * freehand diamond and one picks a shape. Both end in handedBackSticker, which presses done and
 * checks the result code, the DIY sticker entry in StickerSwap and the preferences, and that the
 * PNG corners are transparent. A third test hands a square picture in later and checks the view is
 * refitted and that the shape strip works with a null listener.
 */
package com.jalvomex.editoreffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.utils.StickerSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.cutoutlayout.widget.CutoutLayout;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Started as VideoActivity/PicActivity start it, on a picked 400x300 picture: red on the
     * left half, blue on the right.
     */
    private CutoutActivity start() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // Clipping to the right half means drawColor paints only x 200 to 400 blue and leaves the
        // left half red.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture goes in as a file uri string under the "uri" extra.
        Intent intent = new Intent(context, CutoutActivity.class).putExtra("uri", Uri.fromFile(file).toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        // 500 ms of looper time lets the picture load and the cutout view take its fitted size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The result as the editors read it: code 4097, StickerSwap.resList[0] the PNG saved as DIY sticker. */
    private Bitmap handedBackSticker(CutoutActivity activity) {
        activity.findViewById(R.id.btn_cutout_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4097, shadowOf(activity).getResultCode());
        ImgStickerRes res = StickerSwap.resList.get(0);
        // "diycount" holds the latest sticker count, and "diypath" maps that count to the saved
        // file path, which must be the sticker's icon path.
        String count = PreferencesUtil.get(context, "diycount", "diycount");
        assertEquals(PreferencesUtil.get(context, "diypath", count), res.getIconFileName());
        assertNotNull(res.getLocalImageBitmap());
        assertTrue(res.getShowWidth() > 0);
        ImageView shown = activity.findViewById(R.id.img_edit);
        // Saving must not recycle the bitmap still shown in img_edit.
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
        Bitmap png = BitmapFactory.decodeFile(res.getIconFileName());
        // Opposite corners of the PNG are fully transparent, so only the cut area is kept.
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        assertEquals(0, Color.alpha(png.getPixel(png.getWidth() - 1, png.getHeight() - 1)));
        return png;
    }

    @Test
    public void freehandOutlineIsCutOutAsDiySticker() throws Exception {
        CutoutActivity activity = start();
        View cutoutView = activity.findViewById(R.id.cutout_view);
        // A diamond around (80, 120) of the view: the red half of the shown picture (scale 0.8).
        float[][] corners = {{80, 60}, {140, 120}, {80, 180}, {20, 120}, {80, 60}};
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 60, 0));
        for (int side = 0; side < 4; side++) {
            for (int i = 1; i <= 15; i++) {
                // Each side is split into 15 steps, giving 60 moves around the outline.
                float x = corners[side][0] + (corners[side + 1][0] - corners[side][0]) * i / 15;
                float y = corners[side][1] + (corners[side + 1][1] - corners[side][1]) * i / 15;
                cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // Lifting one pixel below the start closes the outline.
        cutoutView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 61, 0));

        Bitmap png = handedBackSticker(activity);
        // The centre of the cut PNG lies inside the diamond, so it must be pure red.
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }

    @Test
    public void shapeMaskIsCutOutAsDiySticker() throws Exception {
        CutoutActivity activity = start();
        RecyclerView strip = activity.findViewById(R.id.shape_list);
        // Picking shape 1 moves the selection mark from item 0 to item 1.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).getVisibility());
        assertEquals(View.INVISIBLE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_select).getVisibility());

        Bitmap png = handedBackSticker(activity);
        // A shape cut leaves the centre fully opaque.
        assertEquals(255, Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));
    }

    /** A square picture handed over after the first 300 ms, and a shape strip with no click listener. */
    @Test
    public void laterPictureIsFittedAndStripWorksWithoutListener() throws Exception {
        CutoutActivity activity = start();
        ((CutoutLayout) activity.findViewById(R.id.cutout_layout)).setEditBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View cutoutView = activity.findViewById(R.id.cutout_view);
        assertEquals(240, cutoutView.getWidth());
        assertEquals(240, cutoutView.getHeight());

        ((CutoutShapeLayout) activity.findViewById(R.id.cutout_shape_layout)).OnItemClickListner(null);
        RecyclerView strip = activity.findViewById(R.id.shape_list);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_select).getVisibility());
    }
}
